/*
 * Actor action with weight 0.8. Each time doNextAction runs, it passes three weighted options to
 * Chance.runWeighted: PetMainScene at 0.5, and PetSideScene and PetExtraScene at 0.1 each. The
 * chosen helper starts a newly built sub-scene.
 */
package app.demo.pet;

import app.util.Chance;
import app.winter.actions.ActorAction;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CatSequenceScene extends ActorAction {
    public CatSequenceScene() {
        super();
        this.setWeight(0.8F);
    }

    @Override
    protected  void doNextAction() {
        Chance chance = Chance.INSTANCE;
        CatSequenceScene scene = this;
        Pair<Float, Function0<Unit>> first = TuplesKt.to(0.5F,
                (Function0<Unit>) () -> startFirstSequence(scene));
        // The first entry's 0.5 is five times each other entry's shared 0.1, so the main scene is
        // the favoured pick.
        Float weight = 0.1F;
        chance.runWeighted(new Pair[]{first,
                TuplesKt.to(weight,
                (Function0<Unit>) () -> startSecondSequence(scene)),
                TuplesKt.to(weight, (Function0<Unit>) () -> startThirdSequence(scene))});
        }

    @Override
    protected void doStart() {
    }

    /**
     * Returns Unit.INSTANCE to fit Function0<Unit>. Every pick builds a new PetMainScene rather
     * than reusing one.
     */
    private static final Unit startFirstSequence(CatSequenceScene scene) {

        scene.startSubAction(new PetMainScene());
        return Unit.INSTANCE;
    }

    private static final Unit startSecondSequence(CatSequenceScene scene){
            scene.startSubAction(new PetSideScene());
            return Unit.INSTANCE;
    }

    private static  final Unit startThirdSequence(CatSequenceScene scene) {

        scene.startSubAction(new PetExtraScene());
        return Unit.INSTANCE;
    }
}
