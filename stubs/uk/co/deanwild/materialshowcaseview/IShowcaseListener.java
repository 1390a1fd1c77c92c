// Stand-in for the showcase library's listener (not served by the reachable registries):
// onShowcaseDisplayed is called when the showcase is shown, onShowcaseDismissed when it is dismissed.
package uk.co.deanwild.materialshowcaseview;

public interface IShowcaseListener {
    void onShowcaseDisplayed(MaterialShowcaseView view);

    void onShowcaseDismissed(MaterialShowcaseView view);
}
