/*
 * Builds 23 constant C0.e_2 values once, when the class is first loaded, and exposes them as
 * static fields for reuse. Each one is made from a fixed integer, one static constant from
 * ServerActionButtons or ServerStatusLambda, and false. The class is abstract and declares no
 * instance members, so it serves only as a holder for these shared values.
 */
package app.servers;

public abstract class StyleTokens {
    /**
     * Tokens A, B, C, D, F, G, I, J, P, Q, R, T and U wrap ServerActionButtons constants. Tokens
     * E, H, K, L, M, N, O, S, V and W wrap ServerStatusLambda constants.
     */
    public static final C0.e_2 tokenA;
    public static final C0.e_2 tokenB;
    public static final C0.e_2 tokenC;
    public static final C0.e_2 tokenD;
    public static final C0.e_2 tokenE;
    public static final C0.e_2 tokenF;
    public static final C0.e_2 tokenG;
    public static final C0.e_2 tokenH;
    public static final C0.e_2 tokenI;
    public static final C0.e_2 tokenJ;
    public static final C0.e_2 tokenK;
    public static final C0.e_2 tokenL;
    public static final C0.e_2 tokenM;
    public static final C0.e_2 tokenN;
    public static final C0.e_2 tokenO;
    public static final C0.e_2 tokenP;
    public static final C0.e_2 tokenQ;
    public static final C0.e_2 tokenR;
    public static final C0.e_2 tokenS;
    public static final C0.e_2 tokenT;
    public static final C0.e_2 tokenU;
    public static final C0.e_2 tokenV;
    public static final C0.e_2 tokenW;

    static {
        // Each constant is read into a local before use. The order of assignments in this block
        // does not matter, since no token refers to another.
        final ServerActionButtons autoSelectButton = ServerActionButtons.AutoSelectButton;
        // The first argument is a fixed literal for each token, and all 23 literals differ. The
        // third argument is false for every token.
        tokenA = new C0.e_2(-474963390, autoSelectButton, false);
        final ServerActionButtons quickConnectItem = ServerActionButtons.QuickConnectItem;
        tokenB = new C0.e_2(856040462, quickConnectItem, false);
        final ServerActionButtons allLocationsItem = ServerActionButtons.AllLocationsItem;
        tokenC = new C0.e_2(-1366925920, allLocationsItem, false);
        final ServerActionButtons okButton = ServerActionButtons.OkButton;
        tokenD = new C0.e_2(842361596, okButton, false);
        // tokenE is the first token built from ServerStatusLambda. Constants from the two source
        // classes are interleaved through the block rather than grouped.
        final ServerStatusLambda serverUnavailable = ServerStatusLambda.ServerUnavailable;
        tokenE = new C0.e_2(496533507, serverUnavailable, false);
        final ServerActionButtons upgradeButton = ServerActionButtons.UpgradeButton;
        tokenF = new C0.e_2(-194648805, upgradeButton, false);
        final ServerActionButtons notNowButton = ServerActionButtons.NotNowButton;
        tokenG = new C0.e_2(701582365, notNowButton, false);
        final ServerStatusLambda premiumServer = ServerStatusLambda.PremiumServer;
        tokenH = new C0.e_2(-540476894, premiumServer, false);
        final ServerActionButtons defaultUpgradeButton = ServerActionButtons.DefaultUpgradeButton;
        tokenI = new C0.e_2(-2062434222, defaultUpgradeButton, false);
        final ServerActionButtons keepFreeServersButton = ServerActionButtons.KeepFreeServersButton;
        tokenJ = new C0.e_2(-765979308, keepFreeServersButton, false);
        final ServerStatusLambda trafficUsedDialog = ServerStatusLambda.TrafficUsedDialog;
        tokenK = new C0.e_2(1508021849, trafficUsedDialog, false);
        final ServerStatusLambda upgradePlanDialog = ServerStatusLambda.UpgradePlanDialog;
        tokenL = new C0.e_2(-2138717990, upgradePlanDialog, false);
        final ServerStatusLambda progressIndicator = ServerStatusLambda.ProgressIndicator;
        tokenM = new C0.e_2(-1290195155, progressIndicator, false);
        final ServerStatusLambda searchCountryField = ServerStatusLambda.SearchCountryField;
        tokenN = new C0.e_2(-1462511117, searchCountryField, false);
        final ServerStatusLambda searchIcon = ServerStatusLambda.SearchIcon;
        tokenO = new C0.e_2(-1677340270, searchIcon, false);
        final ServerActionButtons retryButton = ServerActionButtons.RetryButton;
        tokenP = new C0.e_2(2027383463, retryButton, false);
        final ServerActionButtons clearHistoryButton = ServerActionButtons.ClearHistoryButton;
        tokenQ = new C0.e_2(647229505, clearHistoryButton, false);
        final ServerActionButtons autoSelectFallbackButton = ServerActionButtons.AutoSelectFallbackButton;
        tokenR = new C0.e_2(-1591861296, autoSelectFallbackButton, false);
        // This RetryButton comes from ServerStatusLambda, not from the
        // ServerActionButtons.RetryButton used for tokenP, so tokenS and tokenP wrap constants
        // from different classes despite the shared name.
        final ServerStatusLambda retryStatusButton = ServerStatusLambda.RetryButton;
        tokenS = new C0.e_2(-1206549029, retryStatusButton, false);
        final ServerActionButtons firstIconButton = ServerActionButtons.FirstIconButton;
        tokenT = new C0.e_2(-407987778, firstIconButton, false);
        final ServerActionButtons secondIconButton = ServerActionButtons.SecondIconButton;
        tokenU = new C0.e_2(-952860352, secondIconButton, false);
        final ServerStatusLambda leadingIcon = ServerStatusLambda.LeadingIcon;
        tokenV = new C0.e_2(-639004539, leadingIcon, false);
        final ServerStatusLambda trailingIcon = ServerStatusLambda.TrailingIcon;
        tokenW = new C0.e_2(-911440826, trailingIcon, false);
    }
}
