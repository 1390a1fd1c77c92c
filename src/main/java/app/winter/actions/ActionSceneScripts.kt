/*
 * Defines scene scripts for three props, sausage, sugar and stick, each as a start task plus a
 * check task. A start task builds an ActorCommand from its model's ActorSpec and starts it. It
 * then passes a nested wait task to waitFor, with a callback that calls play on the target, and
 * finally calls scheduleNext. The wait task calls stop on its target, and its check calls retry
 * while scene.grandpa.canRun(name) is false. Check tasks register a verify callback through then
 * and throw IllegalStateException when target().verify(name) returns false.
 */
package app.winter.actions

import command.ActorCommand
import model.SausageModel
import model.StickModel
import model.SugarModel
import animal.AnimalPose as PoseType
import app.winter.actions.SceneScript as Script
import app.task.TaskResult

// Sausage

class SausageTask(
    private val sausage: SausageModel, private val delay: Int,
    private val scene: ActionScenes, private val name: String
) : Script("sausage") {

    /**
     * Stops its target when executed; the delay given to the constructor goes to setDelay in init,
     * before execute runs.
     */
    class SausageWaitTask(delay: Int, private val scene: ActionScenes, private val name: String) : Script() {
        init {
            setDelay(delay)
        }

        override fun execute() {
            target().stop()
        }

        override fun check() {
            // Retries for as long as the scene's grandpa reports that the named action cannot run.
            if (!scene.grandpa.canRun(name)) {
                retry()
            }
        }
    }

    override fun execute() {
        // The command is started before waitFor; the wait task gets the same delay and name, and
        // onSausageDone calls play on the target.
        val command = ActorCommand(sausage.ActorSpec())
        startCommand(command)
        waitFor(SausageWaitTask(delay, scene, name), ::onSausageDone)
        scheduleNext()
    }

    private fun onSausageDone(it: TaskResult) {
        target().play()
    }
}

class SausageCheckTask(private val name: String) : Script() {
    override fun execute() {
        then(::verifySausage)
        scheduleNext()
    }

    private fun verifySausage(it: TaskResult) {
        val ok = target().verify(name)
        if (!ok) {
            // A false verify result is reported by throwing, not by calling retry as the wait
            // tasks do.
            throw IllegalStateException("Check failed.")
        }
    }
}

// Sugar

class SugarTask(
    private val sugar: SugarModel, private val delay: Int,
    private val scene: ActionScenes, private val name: String
) : Script("sugar") {

    class SugarWaitTask(delay: Int, private val scene: ActionScenes, private val name: String) : Script() {
        init {
            setDelay(delay)
        }

        override fun execute() {
            target().stop()
        }

        override fun check() {
            if (!scene.grandpa.canRun(name)) {
                retry()
            }
        }
    }

    override fun execute() {
        val command = ActorCommand(sugar.ActorSpec())
        startCommand(command)
        waitFor(SugarWaitTask(delay, scene, name), ::onSugarDone)
        scheduleNext()
    }

    private fun onSugarDone(it: TaskResult) {
        target().play()
    }
}

class SugarCheckTask(private val name: String) : Script("sugar2") {
    override fun execute() {
        then(::verifySugar)
        scheduleNext()
    }

    private fun verifySugar(it: TaskResult) {
        val ok = target().verify(name)
        if (!ok) {
            throw IllegalStateException("Check failed.")
        }
    }
}

// Stick

class StickTask(
    private val delay: Int, private val stick: StickModel,
    private val scene: ActionScenes, private val name: String
) :
    Script("stick") {

    class StickWaitTask(delay: Int, private val scene: ActionScenes, private val name: String) : Script() {
        init {
            setDelay(delay)
        }

        override fun execute() {
            target().stop()
        }

        override fun check() {
            if (!scene.grandpa.canRun(name)) {
                retry()
            }
        }
    }

    init {
        // Unlike SausageTask and SugarTask, StickTask passes the delay to its own setDelay as well
        // as to its wait task.
        setDelay(delay)
    }

    override fun execute() {
        val command = ActorCommand(stick.ActorSpec())
        startCommand(command)
        waitFor(StickWaitTask(delay, scene, name), ::onStickDone)
        scheduleNext()
    }

    private fun onStickDone(it: TaskResult) {
        target().play()
    }
}

class StickCheckTask(private val name: String) : Script("stick2") {
    override fun execute() {
        // The pose is set to SIT before the verify callback is registered.
        setPose(PoseType.SIT)
        then(::verifyStick)
        scheduleNext()
    }

    private fun verifyStick(it: TaskResult) {
        val ok = target().verify(name)
        if (!ok) {
            throw IllegalStateException("Check failed.")
        }
    }
}
