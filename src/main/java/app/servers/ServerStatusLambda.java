/*
 * Renders one of ten fixed status pieces of the server list UI, selected by the kind given at
 * construction. Each kind is exposed as a shared constant. When invoke runs, it first checks
 * whether rendering can be skipped. If not, it draws either a localized text in one of the
 * ServerListUi colors or an icon. The search icon is built once and cached in IconHolder so later
 * calls reuse it.
 */
package app.servers;

import app.model.RouteHelper;
import app.update.IconHolder;
import com.google.android.gms.internal.measurement.B1_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import r0.S_2;
import r0.v1_2;
import u0.o_2;

/**
 * One class serves all ten constants, so any new status piece needs both a new constant and a
 * matching case in invoke.
 */
public final class ServerStatusLambda implements Function2 {
    public static final ServerStatusLambda TrafficUsedDialog = new ServerStatusLambda(0);
    public static final ServerStatusLambda UpgradePlanDialog = new ServerStatusLambda(1);
    public static final ServerStatusLambda ProgressIndicator = new ServerStatusLambda(2);
    public static final ServerStatusLambda SearchCountryField = new ServerStatusLambda(3);
    public static final ServerStatusLambda SearchIcon = new ServerStatusLambda(4);
    public static final ServerStatusLambda RetryButton = new ServerStatusLambda(5);
    public static final ServerStatusLambda LeadingIcon = new ServerStatusLambda(6);
    public static final ServerStatusLambda TrailingIcon = new ServerStatusLambda(7);
    public static final ServerStatusLambda ServerUnavailable = new ServerStatusLambda(8);
    public static final ServerStatusLambda PremiumServer = new ServerStatusLambda(9);
    /**
     * Selects the branch in invoke; values 0 to 8 map to the explicit cases, and every other
     * value, including 9, falls to default.
     */
    public final int kind;

    public ServerStatusLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        // Every branch casts the first argument to o_2 and the second to Number, and every branch
        // returns Unit, whether it drew something or skipped.
        switch (kind) {
            case 0: {
                o_2 composer = (o_2) o;
                // When the low two bits of the second argument equal 2 and composer.C() returns
                // true, composer.Q() is called and nothing is drawn. For example, a value of 6
                // (binary 110) gives 2, while 7 gives 3 and always draws.
                if ((((Number) o2).intValue() & 3) == 2 && composer.C()) {
                    composer.Q();
                } else {
                    // localized receives five variants of the same message plus the composer, with
                    // the English text first; the same argument order is used in every text case.
                    String text = ServerListUi.localized("Traffic used up", "نفدت حركة البيانات", "\u6d41\u91cf\u5df2\u7528\u5c3d", "\u062a\u0631\u0627\u0641\u06cc\u06a9 \u062a\u0645\u0627\u0645 \u0634\u062f", "Trafik t\u00fckendi", composer);
                    // Muted color here, while kind 1 uses colorDanger; only the string and the
                    // color differ between most text cases.
                    long color = ServerListUi.colorMuted;
                    // The trailing integer arguments are the same in cases 0, 1, 3, 6, 7, 8 and
                    // default; case 5 differs because it also passes a second argument.
                    v1_2.b(text, null, color, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 384, 0, 131066);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                o_2 composer = (o_2) o;
                if ((((Number) o2).intValue() & 3) == 2 && composer.C()) {
                    composer.Q();
                } else {
                    String text = ServerListUi.localized("Upgrade your plan, or close this message to keep using free servers.", "قم بترقية خطتك، أو أغلق هذه الرسالة لمتابعة استخدام الخوادم المجانية.", "\u4f60\u53ef\u4ee5\u5347\u7ea7\u5957\u9910\uff0c\u6216\u5173\u95ed\u6b64\u63d0\u793a\u540e\u7ee7\u7eed\u4f7f\u7528\u514d\u8d39\u8282\u70b9\u3002", "\u0637\u0631\u062d \u062e\u0648\u062f \u0631\u0627 \u0627\u0631\u062a\u0642\u0627 \u062f\u0647\u06cc\u062f \u06cc\u0627 \u0627\u06cc\u0646 \u067e\u06cc\u0627\u0645 \u0631\u0627 \u0628\u0628\u0646\u062f\u06cc\u062f \u062a\u0627 \u0627\u0632 \u0633\u0631\u0648\u0631\u0647\u0627\u06cc \u0631\u0627\u06cc\u06af\u0627\u0646 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u06a9\u0646\u06cc\u062f.", "Plan\u0131n\u0131z\u0131 y\u00fckseltin veya \u00fccretsiz sunucular\u0131 kullanmaya devam etmek i\u00e7in kapat\u0131n.", composer);
                    long color = ServerListUi.colorDanger;
                    v1_2.b(text, null, color, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 384, 0, 131066);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                o_2 composer = (o_2) o;
                if ((((Number) o2).intValue() & 3) == 2 && composer.C()) {
                    composer.Q();
                } else {
                    // Draws the icon from B1_2.a() tinted with colorText; the argument pattern
                    // matches the cached search icon call in case 4.
                    S_2.a(B1_2.a(), null, null, ServerListUi.colorText, composer, 3120, 4);
                }
                return Unit.INSTANCE;
            }
            case 3: {
                o_2 composer = (o_2) o;
                if ((((Number) o2).intValue() & 3) == 2 && composer.C()) {
                    composer.Q();
                } else {
                    // This text uses colorText rather than the muted color of the status messages.
                    String text = ServerListUi.localized("Search country or city...", "ابحث عن دولة أو مدينة...", "\u641c\u7d22\u56fd\u5bb6\u6216\u57ce\u5e02...", "\u062c\u0633\u062a\u062c\u0648\u06cc \u06a9\u0634\u0648\u0631 \u06cc\u0627 \u0634\u0647\u0631...", "\u00dclke veya \u015fehir ara...", composer);
                    long color = ServerListUi.colorText;
                    v1_2.b(text, null, color, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 384, 0, 131066);
                }
                return Unit.INSTANCE;
            }
            case 4: {
                o_2 composer = (o_2) o;
                if ((((Number) o2).intValue() & 3) == 2 && composer.C()) {
                    composer.Q();
                } else {
                    // the search icon is built once and cached
                    T0.f_2 icon = IconHolder.searchIcon;
                    // The icon is built only on the first call that finds IconHolder.searchIcon
                    // null; every later call skips straight to drawing.
                    if (icon == null) {
                        // Builder for an icon named Outlined.Search, using 24 for each of the four
                        // size values.
                        T0.e_2 b = new T0.e_2("Outlined.Search",
                                24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                        int clip = T0.I_2.a;
                        N0.T_2 fill = new N0.T_2(N0.u_2.b);
                        // The path calls below trace two closed shapes, each ended by e(); their
                        // coordinates are drawn as given and should not be changed piecemeal.
                        T0.g pathBuilder = new T0.g(0);
                        pathBuilder.l(15.5F, 14.0F);
                        pathBuilder.i(-0.79F);
                        pathBuilder.k(-0.28F, -0.27F);
                        pathBuilder.f(15.41F, 12.59F, 16.0F, 11.11F, 16.0F, 9.5F);
                        pathBuilder.f(16.0F, 5.91F, 13.09F, 3.0F, 9.5F, 3.0F);
                        pathBuilder.m(3.0F, 5.91F, 3.0F, 9.5F);
                        pathBuilder.m(5.91F, 16.0F, 9.5F, 16.0F);
                        pathBuilder.g(1.61F, 0.0F, 3.09F, -0.59F, 4.23F, -1.57F);
                        pathBuilder.k(0.27F, 0.28F);
                        pathBuilder.q(0.79F);
                        pathBuilder.k(5.0F, 4.99F);
                        pathBuilder.j(20.49F, 19.0F);
                        pathBuilder.k(-4.99F, -5.0F);
                        pathBuilder.e();
                        // The second shape starts here, after the first was closed.
                        pathBuilder.l(9.5F, 14.0F);
                        pathBuilder.f(7.01F, 14.0F, 5.0F, 11.99F, 5.0F, 9.5F);
                        pathBuilder.m(7.01F, 5.0F, 9.5F, 5.0F);
                        pathBuilder.m(14.0F, 7.01F, 14.0F, 9.5F);
                        pathBuilder.m(11.99F, 14.0F, 9.5F, 14.0F);
                        pathBuilder.e();
                        // Adds the finished path to the builder with the fill created above before
                        // the icon is built.
                        T0.e_2.a(b, pathBuilder.u, fill);
                        icon = b.b();
                        // Storing the result in the shared holder is what makes the null check
                        // above skip future rebuilds.
                        IconHolder.searchIcon = icon;
                    }
                    // The same drawing call is used whether the icon was just built or taken from
                    // the cache.
                    S_2.a(icon, null, null, ServerListUi.colorText, composer, 3120, 4);
                }
                return Unit.INSTANCE;
            }
            case 5: {
                o_2 composer = (o_2) o;
                if ((((Number) o2).intValue() & 3) == 2 && composer.C()) {
                    composer.Q();
                } else {
                    String text = ServerListUi.localized("Retry", "إعادة المحاولة", "\u91cd\u8bd5", "\u062a\u0644\u0627\u0634 \u062f\u0648\u0628\u0627\u0631\u0647", "Yeniden dene", composer);
                    long color = ServerListUi.colorMuted;
                    // Unlike the other text cases, this one passes a second argument built by
                    // b_2.h(G0.l_2.a, 14, 10), and two integer arguments change with it: 432
                    // instead of 384, and 131064 instead of 131066.
                    v1_2.b(text, androidx.compose.foundation.layout.b_2.h(G0.l_2.a, 14, 10), color, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 432, 0, 131064);
                }
                return Unit.INSTANCE;
            }
            case 6: {
                o_2 composer = (o_2) o;
                if ((((Number) o2).intValue() & 3) == 2 && composer.C()) {
                    composer.Q();
                } else {
                    long color = ServerListUi.colorMuted;
                    // The text comes from localizeCopy applied to a RouteHelper field instead of
                    // five literal variants, so its wording lives outside this class.
                    v1_2.b(ServerListUi.localizeCopy(RouteHelper.vipAllowanceUsedUp, composer), null, color, 0L,
                            null, 0L, null, null, 0L, 0, false, 0,
                            0, null, composer, 384, 0, 131066);
                }
                return Unit.INSTANCE;
            }
            case 7: {
                o_2 composer = (o_2) o;
                if ((((Number) o2).intValue() & 3) == 2 && composer.C()) {
                    composer.Q();
                } else {
                    // This case shares the RouteHelper source with case 6 but uses a different
                    // field and the danger color.
                    long color = ServerListUi.colorDanger;
                    v1_2.b(ServerListUi.localizeCopy(RouteHelper.vipAllowanceExhaustedMessage, composer), null, color, 0L,
                            null, 0L, null, null, 0L, 0, false, 0,
                            0, null, composer, 384, 0, 131066);
                }
                return Unit.INSTANCE;
            }
            case 8: {
                o_2 composer = (o_2) o;
                if ((((Number) o2).intValue() & 3) == 2 && composer.C()) {
                    composer.Q();
                } else {
                    String text = ServerListUi.localized("Server unavailable", "الخادم غير متاح", "\u8282\u70b9\u6682\u4e0d\u53ef\u7528", "\u0633\u0631\u0648\u0631 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a", "Sunucu kullan\u0131lam\u0131yor", composer);
                    long color = ServerListUi.colorMuted;
                    v1_2.b(text, null, color, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 384, 0, 131066);
                }
                return Unit.INSTANCE;
            }
            // Reached by the PremiumServer constant (kind 9) and by any kind outside 0 to 8.
            default: {
                o_2 composer = (o_2) o;
                if ((((Number) o2).intValue() & 3) == 2 && composer.C()) {
                    composer.Q();
                } else {
                    String text = ServerListUi.localized("Premium Server", "خادم مميز", "VIP \u8282\u70b9", "\u0633\u0631\u0648\u0631 \u0648\u06cc\u0698\u0647", "Premium Sunucu", composer);
                    long color = ServerListUi.colorMuted;
                    v1_2.b(text, null, color, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 384, 0, 131066);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
