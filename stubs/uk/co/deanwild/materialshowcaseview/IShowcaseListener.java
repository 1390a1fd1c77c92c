// Stand-in for the showcase library's listener (not served by the reachable registries):
// a is called when the showcase is shown, b when it is dismissed.
package uk.co.deanwild.materialshowcaseview;

public interface IShowcaseListener {
    void a(MaterialShowcaseView view);

    void b(MaterialShowcaseView view);
}
