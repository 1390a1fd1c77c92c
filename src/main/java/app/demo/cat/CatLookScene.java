/*
 * Actor action with weight 0.8. Whenever doNextAction runs, it hands Chance.runWeighted four
 * options: a tail sub-action, the look-face track, the look-around track and a sniff sub-action.
 * Each pick builds a fresh sub-action or plays a named track on this scene.
 */
package app.demo.cat;

import app.util.Chance;
import app.winter.actions.ActorAction;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CatLookScene extends ActorAction {
    public CatLookScene() {
        super();
        this.setWeight(0.8F);
    }

    @Override
    protected void doNextAction() {
        Chance chance = Chance.INSTANCE;
        // All four entries share this one 0.2 weight, so no option is favoured over another.
        Float weight = 0.2F;
        // The lambdas capture this reference, so each static helper acts on this scene.
        CatLookScene scene = this;
        chance.runWeighted(new Pair[]{TuplesKt.to(weight, (Function0<Unit>) () -> playTailAnimation(scene)),
        TuplesKt.to(weight, (Function0<Unit>) () -> playLookFaceAnimation(scene)),
        TuplesKt.to(weight, (Function0<Unit>) () -> playLookAroundAnimation(scene)),
        TuplesKt.to(weight, (Function0<Unit>) () -> playSniffAnimation(scene))});
    }

    @Override
    protected void doStart() {
    }

    /**
     * Returns Unit.INSTANCE so the method fits the Function0<Unit> shape runWeighted receives. A
     * new CatTailScene is made on each pick.
     */
    private static final Unit playTailAnimation(CatLookScene scene) {
        scene.startSubAction(new CatTailScene());
        return Unit.INSTANCE;
    }

    private static final Unit playLookFaceAnimation(CatLookScene scene) {
        scene.playTrack("walk/tracks/look_face");
        return Unit.INSTANCE;
    }

    private static final Unit playLookAroundAnimation(CatLookScene scene) {
        scene.playTrack("walk/tracks/look_around");
        return Unit.INSTANCE;
    }

    private static final Unit playSniffAnimation(CatLookScene scene) {
        scene.startSubAction(new CatSniffScene());
        return Unit.INSTANCE;
    }
}
