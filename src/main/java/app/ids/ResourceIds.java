/*
 * Table of public, non-final static int fields named by letters, read by other code by field name.
 * Within this class no two fields share a value.
 */
package app.ids;

public abstract class ResourceIds {
    /**
     * resIdA through resIdN are consecutive, rising by one from 2131362300 to 2131362313.
     */
    public static int resIdA = 2131362300;
    public static int resIdB = 2131362301;
    public static int resIdC = 2131362302;
    public static int resIdD = 2131362303;
    public static int resIdE = 2131362304;
    public static int resIdF = 2131362305;
    public static int resIdG = 2131362306;
    public static int resIdH = 2131362307;
    public static int resIdI = 2131362308;
    public static int resIdJ = 2131362309;
    public static int resIdK = 2131362310;
    public static int resIdL = 2131362311;
    public static int resIdM = 2131362312;
    public static int resIdN = 2131362313;
    /**
     * From resIdO the upper-case values stop being consecutive. Q to T rise in steps of two, then
     * U to Z run 2131362440 to 2131362445 in steps of one.
     */
    public static int resIdO = 2131362339;
    public static int resIdP = 2131362350;
    public static int resIdQ = 2131362433;
    public static int resIdR = 2131362435;
    public static int resIdS = 2131362437;
    public static int resIdT = 2131362439;
    public static int resIdU = 2131362440;
    public static int resIdV = 2131362441;
    public static int resIdW = 2131362442;
    public static int resIdX = 2131362443;
    public static int resIdY = 2131362444;
    public static int resIdZ = 2131362445;
    /**
     * Lower-case letters a through n each have a plain field and a 0-suffixed field. Both series
     * rise letter by letter, and o through z have only the plain field.
     */
    public static int resIdLowerA = 2131361867;
    /**
     * The suffixed series starts at 2131362446, one above resIdZ.
     */
    public static int resIdLowerA0 = 2131362446;
    public static int resIdLowerB = 2131361868;
    public static int resIdLowerB0 = 2131362447;
    public static int resIdLowerC = 2131361869;
    public static int resIdLowerC0 = 2131362554;
    public static int resIdLowerD = 2131361949;
    public static int resIdLowerD0 = 2131362681;
    public static int resIdLowerE = 2131361950;
    public static int resIdLowerE0 = 2131362688;
    public static int resIdLowerF = 2131361951;
    public static int resIdLowerF0 = 2131362771;
    public static int resIdLowerG = 2131361978;
    public static int resIdLowerG0 = 2131362772;
    public static int resIdLowerH = 2131361980;
    public static int resIdLowerH0 = 2131362773;
    public static int resIdLowerI = 2131361983;
    public static int resIdLowerI0 = 2131362783;
    public static int resIdLowerJ = 2131361984;
    public static int resIdLowerJ0 = 2131362802;
    public static int resIdLowerK = 2131361986;
    public static int resIdLowerK0 = 2131362972;
    public static int resIdLowerL = 2131361995;
    public static int resIdLowerL0 = 2131362975;
    public static int resIdLowerM = 2131362065;
    public static int resIdLowerM0 = 2131362978;
    public static int resIdLowerN = 2131362070;
    public static int resIdLowerN0 = 2131363004;
    public static int resIdLowerO = 2131362222;
    public static int resIdLowerP = 2131362235;
    /**
     * resIdLowerQ through resIdLowerZ end at 2131362299, one below resIdA, with 2131362294 skipped
     * between u and v.
     */
    public static int resIdLowerQ = 2131362289;
    public static int resIdLowerR = 2131362290;
    public static int resIdLowerS = 2131362291;
    public static int resIdLowerT = 2131362292;
    public static int resIdLowerU = 2131362293;
    public static int resIdLowerV = 2131362295;
    public static int resIdLowerW = 2131362296;
    public static int resIdLowerX = 2131362297;
    public static int resIdLowerY = 2131362298;
    public static int resIdLowerZ = 2131362299;
}
