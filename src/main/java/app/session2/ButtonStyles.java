/*
 * Creates five shared C0.e_2 instances once, when the class is initialised, each pairing a fixed
 * integer key with an enum constant and false. Three use MessageActionDto constants and two use
 * ButtonSlotContent constants; callers read the public static fields rather than building new
 * instances.
 */
package app.session2;

public abstract class ButtonStyles {
    public static final C0.e_2 bodyLambda;
    public static final C0.e_2 emptyStateLambda;
    public static final C0.e_2 errorStateLambda;
    public static final C0.e_2 footerLambda;
    public static final C0.e_2 topBarLambda;

    static {
        MessageActionDto body = MessageActionDto.BUTTON_BODY;
        bodyLambda = new C0.e_2(-1190894196, body, false);
        MessageActionDto emptyState = MessageActionDto.BUTTON_EMPTY_STATE;
        emptyStateLambda = new C0.e_2(1334968193, emptyState, false);
        MessageActionDto errorState = MessageActionDto.BUTTON_ERROR_STATE;
        errorStateLambda = new C0.e_2(-84355838, errorState, false);
        ButtonSlotContent footer = ButtonSlotContent.FOOTER;
        footerLambda = new C0.e_2(389243506, footer, false);
        ButtonSlotContent topBar = ButtonSlotContent.TOP_BAR;
        topBarLambda = new C0.e_2(-1700343476, topBar, false);
    }
}
