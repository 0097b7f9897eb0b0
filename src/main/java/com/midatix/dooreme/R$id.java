package com.midatix.dooreme;

/**
 * View ids for findViewById. Each value packs package, type and entry: 2131165273 is 0x7F070059,
 * so package 0x7F, type 0x07 and entry 0x59 (89). Every id in this class shares the 0x7F07 prefix.
 * These fields are compile-time constants, so classes compiled against them keep their own copies
 * of the numbers. Changing a value here without recompiling those classes leaves them using the
 * old ids. findViewById returns null when the id is not in the hierarchy it searches, so an id
 * only resolves against a layout that declares it.
 */
public final class R$id {
    /**
     * app0 to app4 hold consecutive values, 2131165273 to 2131165277, followed directly by
     * category0. Reaching appN as app0 + N only works while that run stays unbroken, and offsets
     * past 4 land on category ids.
     */
    public static final int app0 = 2131165273;
    public static final int app1 = 2131165274;
    public static final int app2 = 2131165275;
    public static final int app3 = 2131165276;
    public static final int app4 = 2131165277;
    public static final int appBtn = 2131165258;
    public static final int appLabelBtn = 2131165318;
    public static final int appRow = 2131165288;
    public static final int appsBgIv = 2131165218;
    public static final int appsFavGv = 2131165351;
    public static final int appsFolderGv = 2131165225;
    public static final int appsGv = 2131165224;
    public static final int appsInFolderGv = 2131165358;
    public static final int appsLayout = 2131165357;
    public static final int appsLifeGv = 2131165348;
    public static final int appsLv = 2131165223;
    public static final int appsTypeVf = 2131165222;
    public static final int appsVf = 2131165220;
    public static final int arrowRadiusIv = 2131165206;
    public static final int arrowSortIv = 2131165204;
    public static final int arrowView = 2131165355;
    public static final int avgPriceTv = 2131165386;
    public static final int backPageBtn = 2131165434;
    public static final int bgGv = 2131165377;
    public static final int bgIv = 2131165441;
    public static final int bgLv = 2131165240;
    public static final int businessLv = 2131165208;
    public static final int both = 2131165187;
    public static final int bubbleBtn = 2131165267;
    public static final int bubbleLayout = 2131165270;
    public static final int cancelBtn = 2131165238;
    public static final int cateDesc = 2131165393;
    /**
     * category0 to category9 run without gaps from 2131165278 to 2131165287, so categoryN equals
     * category0 + N for N from 0 to 9. appRow (2131165288) comes right after category9.
     */
    public static final int category0 = 2131165278;
    public static final int category1 = 2131165279;
    public static final int category2 = 2131165280;
    public static final int category3 = 2131165281;
    public static final int category4 = 2131165282;
    public static final int category5 = 2131165283;
    public static final int category6 = 2131165284;
    public static final int category7 = 2131165285;
    public static final int category8 = 2131165286;
    public static final int category9 = 2131165287;
    public static final int categoryIv = 2131165396;
    public static final int categoryTv = 2131165229;
    public static final int container = 2131165210;
    public static final int containerLayout = 2131165268;
    public static final int contentLayout = 2131165212;
    public static final int contentTv = 2131165236;
    public static final int couponBtn = 2131165392;
    public static final int dealsBtn = 2131165391;
    public static final int decode = 2131165196;
    public static final int decode_failed = 2131165197;
    public static final int decode_succeeded = 2131165198;
    public static final int deleCategoryBtn = 2131165397;
    public static final int descTv = 2131165311;
    public static final int detailBtn = 2131165237;
    public static final int disabled = 2131165184;
    public static final int distanceTv = 2131165389;
    public static final int dotTv = 2131165421;
    public static final int downLoadIcon = 2131165328;
    public static final int downLoadProgress = 2131165331;
    public static final int downloadInfo = 2131165329;
    public static final int drag_handle = 2131165395;
    public static final int erweiBtn = 2131165317;
    public static final int erweiSpaceLine = 2131165316;
    public static final int exitAppTv = 2131165408;
    public static final int exitButton = 2131165439;
    public static final int favWebLayout = 2131165350;
    public static final int fileSizeTv = 2131165330;
    public static final int fl_inner = 2131165415;
    public static final int flip = 2131165192;
    public static final int folderContentLayout = 2131165354;
    public static final int folderContentSv = 2131165356;
    public static final int folderLayout = 2131165352;
    public static final int folderNameTv = 2131165244;
    public static final int folderTopLayout = 2131165353;
    public static final int forwardPageBtn = 2131165435;
    public static final int gestureGuideLayout = 2131165214;
    public static final int gotoBaiduBtn = 2131165375;
    public static final int gotoBaiduTv = 2131165374;
    public static final int gridview = 2131165193;
    public static final int guideIv = 2131165226;
    public static final int gv = 2131165394;
    public static final int headerAppGv = 2131165230;
    public static final int heatLayout = 2131165378;
    public static final int heatPb = 2131165380;
    public static final int heatTv = 2131165379;
    public static final int historyLv = 2131165373;
    public static final int historyTv = 2131165420;
    public static final int homeBtn = 2131165433;
    public static final int hotAppGv = 2131165368;
    public static final int hotAppsLayout = 2131165365;
    public static final int hotAppsVf = 2131165366;
    public static final int hotwordGv = 2131165364;
    public static final int hotwordLabelBtn = 2131165291;
    public static final int hotwordPage = 2131165300;
    public static final int hotwordPager = 2131165292;
    /**
     * iconB0Iv and iconB1Iv are adjacent (2131165241, 2131165242). iconIv (2131165243) follows
     * them and is a separate id.
     */
    public static final int iconB0Iv = 2131165241;
    public static final int iconB1Iv = 2131165242;
    public static final int iconIv = 2131165243;
    public static final int iconLayout = 2131165245;
    public static final int imageIv = 2131165309;
    /**
     * imageView (2131165399) sits directly before imageView0 and imageView1 (2131165400,
     * 2131165401), so imageView0 - 1 is imageView, not another numbered view.
     */
    public static final int imageView = 2131165399;
    public static final int imageView0 = 2131165400;
    public static final int imageView1 = 2131165401;
    public static final int indicatorLayout = 2131165234;
    public static final int introTv = 2131165248;
    public static final int itemTv = 2131165406;
    public static final int keywordVf = 2131165362;
    public static final int launch_product_query = 2131165199;
    public static final int lifeAppLayout = 2131165272;
    public static final int lifeLabelBtn = 2131165319;
    public static final int lifeVf = 2131165336;
    public static final int lifeWebLayout = 2131165347;
    public static final int lineView = 2131165360;
    public static final int loadingLayout = 2131165232;
    public static final int loadingPb = 2131165430;
    public static final int loadingVf = 2131165398;
    /**
     * loc0 to loc3 are 2131165320 to 2131165323. locItem (2131165324) follows directly, so loc0 +
     * 4 lands on locItem rather than a fifth loc.
     */
    public static final int loc0 = 2131165320;
    public static final int loc1 = 2131165321;
    public static final int loc2 = 2131165322;
    public static final int loc3 = 2131165323;
    public static final int locBtn = 2131165259;
    public static final int locGv = 2131165337;
    public static final int locItem = 2131165324;
    /**
     * locItem0 to locItem3 are 2131165305 to 2131165308. locItem (2131165324) is an unrelated
     * value, not the base of this run.
     */
    public static final int locItem0 = 2131165305;
    public static final int locItem1 = 2131165306;
    public static final int locItem2 = 2131165307;
    public static final int locItem3 = 2131165308;
    public static final int locItemBtn = 2131165310;
    public static final int locPager = 2131165301;
    public static final int locationView = 2131165333;
    public static final int mainLayout = 2131165344;
    public static final int manualOnly = 2131165188;
    public static final int mattleView = 2131165209;
    public static final int meBtn = 2131165314;
    public static final int menuBtn = 2131165371;
    public static final int menuLv = 2131165405;
    public static final int micBtn = 2131165315;
    public static final int moreNewsLayout = 2131165404;
    public static final int nameLayout = 2131165250;
    public static final int nameTv = 2131165247;
    public static final int newHotwordDot = 2131165262;
    public static final int newNewsDot = 2131165265;
    public static final int newsBtn = 2131165263;
    public static final int newsIcon = 2131165264;
    public static final int newsImgLayout = 2131165426;
    public static final int newsLabelBtn = 2131165289;
    public static final int newsLayout = 2131165403;
    public static final int newsLv = 2131165290;
    public static final int newsRowLayout = 2131165294;
    public static final int newsesTimeTv = 2131165402;
    public static final int newssLv = 2131165343;
    public static final int noDataTv = 2131165383;
    public static final int noPromptsCb = 2131165423;
    public static final int orderBtn = 2131165390;
    /**
     * Numbering starts at 1 here: page1Btn to page3Btn are 2131165302 to 2131165304, so page1Btn
     * is the base and there is no page0Btn.
     */
    public static final int page1Btn = 2131165302;
    public static final int page2Btn = 2131165303;
    public static final int page3Btn = 2131165304;
    public static final int photoIv = 2131165384;
    public static final int preview_view = 2131165325;
    public static final int progressBar = 2131165382;
    public static final int progress_indicator = 2131165429;
    public static final int pullDownFromTop = 2131165189;
    public static final int pullFromEnd = 2131165186;
    public static final int pullFromStart = 2131165185;
    public static final int pullUpFromBottom = 2131165190;
    public static final int pull_refresh_scrollview = 2131165332;
    public static final int pull_to_refresh_image = 2131165416;
    public static final int pull_to_refresh_progress = 2131165417;
    public static final int pull_to_refresh_sub_text = 2131165419;
    public static final int pull_to_refresh_text = 2131165418;
    /**
     * queryTv (2131165219) and queryTv1 (2131165231) are not adjacent, so neither can be derived
     * from the other.
     */
    public static final int queryTv = 2131165219;
    public static final int queryTv1 = 2131165231;
    public static final int quit = 2131165200;
    /**
     * radius0 to radius3 are 2131165409 to 2131165412. sort0 and sort1 follow at 2131165413 and
     * 2131165414, so radius0 + 4 is sort0.
     */
    public static final int radius0 = 2131165409;
    public static final int radius1 = 2131165410;
    public static final int radius2 = 2131165411;
    public static final int radius3 = 2131165412;
    public static final int radiusBtn = 2131165207;
    public static final int ratingIv = 2131165385;
    public static final int recBtn = 2131165253;
    public static final int refreshBtn = 2131165312;
    public static final int refreshButtonPanel = 2131165334;
    public static final int refreshLayout = 2131165293;
    public static final int refreshPanel = 2131165335;
    public static final int regionAndCategoryTv = 2131165388;
    public static final int relateLayout = 2131165427;
    public static final int relateSitesLv = 2131165428;
    public static final int restart_preview = 2131165201;
    public static final int retryBtn = 2131165221;
    public static final int retryCategoryAppBtn = 2131165346;
    public static final int retryReadHotAppsBtn = 2131165367;
    public static final int retryReadKeywordBtn = 2131165363;
    public static final int return_scan_result = 2131165202;
    public static final int rotate = 2131165191;
    public static final int scanBtn = 2131165257;
    public static final int scoreTv = 2131165387;
    public static final int scrollview = 2131165195;
    public static final int searchBar = 2131165313;
    public static final int searchBarLayout = 2131165252;
    /**
     * searchBtn (2131165256) and searchBtn2 (2131165370) are far apart and are different views.
     */
    public static final int searchBtn = 2131165256;
    public static final int searchBtn2 = 2131165370;
    public static final int searchEt = 2131165255;
    public static final int searchEtClearBtn = 2131165369;
    public static final int searchEtLayout = 2131165254;
    public static final int searchHintTv = 2131165228;
    public static final int searchResultHintTv = 2131165227;
    public static final int searchbarFragment = 2131165211;
    public static final int selectedView = 2131165442;
    public static final int settingBtn = 2131165266;
    public static final int settingTv = 2131165407;
    public static final int shortcutBtn = 2131165436;
    public static final int smallBubbleLayout = 2131165269;
    public static final int smartFolderLayout = 2131165349;
    public static final int sort0 = 2131165413;
    public static final int sort1 = 2131165414;
    public static final int sortBtn = 2131165203;
    public static final int soucreTv = 2131165425;
    public static final int spaceLayout = 2131165271;
    public static final int starLayout = 2131165246;
    public static final int status_view = 2131165327;
    public static final int stopPageBtn = 2131165438;
    public static final int system_prompts = 2131165422;
    public static final int system_prompts_loc = 2131165424;
    public static final int tabContainer = 2131165376;
    public static final int tabIv = 2131165216;
    public static final int tabTv = 2131165217;
    public static final int tabhostFragment = 2131165215;
    public static final int target_view = 2131165440;
    /**
     * tipVf0 to tipVf3 run from 2131165339 to 2131165342 without gaps.
     */
    public static final int tipVf0 = 2131165339;
    public static final int tipVf1 = 2131165340;
    public static final int tipVf2 = 2131165341;
    public static final int tipVf3 = 2131165342;
    public static final int tipVp = 2131165233;
    public static final int tipsLayout = 2131165338;
    public static final int titleTv = 2131165205;
    public static final int toolLayout = 2131165372;
    public static final int trendBtn = 2131165260;
    public static final int trendIcon = 2131165261;
    public static final int triggerBtn = 2131165249;
    public static final int typeIconIv = 2131165251;
    public static final int upgradeBtn = 2131165239;
    public static final int upgrade_dialog = 2131165235;
    public static final int vf = 2131165345;
    public static final int viewfinder_view = 2131165326;
    public static final int vp = 2131165213;
    public static final int webAppsInFolderGv = 2131165361;
    public static final int webAppsLayout = 2131165359;
    public static final int webBtnLayout = 2131165432;
    public static final int webStatusVf = 2131165437;
    /**
     * webView (2131165431) and webview (2131165194) differ only in case. Both compile, so choosing
     * the wrong one finds a different view or null.
     */
    public static final int webView = 2131165431;
    public static final int webview = 2131165194;
    public static final int wordBtn = 2131165299;
    public static final int wordTv = 2131165381;
    /**
     * wordTv0 to wordTv3 are 2131165295 to 2131165298. wordBtn takes 2131165299 right after them,
     * and wordTv (2131165381) is separate.
     */
    public static final int wordTv0 = 2131165295;
    public static final int wordTv1 = 2131165296;
    public static final int wordTv2 = 2131165297;
    public static final int wordTv3 = 2131165298;
}
