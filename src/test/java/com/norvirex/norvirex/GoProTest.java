/*
 * Tests the plan purchase flow of GoProActivityKt and GoMatchInsightActivityKt: choosing a plan
 * opens PaymentSelectionDialog, where a payment card, a promo code and the positive button lead to
 * PaymentGateway. Each test signs in with a fixed user JSON first and resets the gateway to unpaid
 * afterwards, because setPaidForTest is static and would otherwise carry over into the next test.
 * The helpers share the dialog field: choosePlan sets it, and v, text, apply and confirm all look
 * up views inside it, so choosePlan must run first. Prices, labels and toasts are read from the
 * dialog after each click.
 */
package com.norvirex.norvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.norvirex.norvirex.insights.GoMatchInsightActivityKt;
import com.norvirex.norvirex.insights.GoProActivityKt;
import com.norvirex.norvirex.insights.PaymentSelectionDialog;
import com.norvirex.stubs.PaymentGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GoProTest extends BackendTestCase {
    /**
     * Stays null until choosePlan finds the fragment tagged payment_selection, so v would throw
     * before then.
     */
    private PaymentSelectionDialog dialog;

    @Before
    public void signIn() {
        // Sets a user with an id and access token, so the activities run as a signed-in user
        // rather than a guest.
        NorviRex.getApp().setUser("{\"user_id\":1,\"access_token\":\"seed-token-asha\"}");
    }

    @After
    public void unpaid() {
        PaymentGateway.setPaidForTest(false);
    }

    /**
     * The return type is inferred from the caller's target, so a wrong view type fails with a
     * ClassCastException at the assignment.
     */
    private <T extends View> T v(int id) {
        return dialog.requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void choosePlan(AppCompatActivity activity, int index) throws Exception {
        LinearLayout plans = activity.findViewById(R.id.lnrPlans);
        // Plans are added to lnrPlans asynchronously, so this waits until a child exists at index.
        waitFor(() -> plans.getChildCount() > index);
        plans.getChildAt(index).performClick();
        // Idling lets the dialog's fragment transaction commit; without it findFragmentByTag would
        // return null.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (PaymentSelectionDialog) activity.getSupportFragmentManager().findFragmentByTag("payment_selection");
    }

    /**
     * A null intent starts the activity with no extras.
     */
    private GoProActivityKt goPro(Intent intent) throws Exception {
        GoProActivityKt activity = Robolectric.buildActivity(GoProActivityKt.class, intent).setup().get();
        choosePlan(activity, 0);
        return activity;
    }

    private void apply(String code) throws Exception {
        v(R.id.tvApplyNow).performClick();
        ((EditText) v(R.id.edtPromoCode)).setText(code);
        // Clearing the recorded toasts first means waitFor sees only the toast for this code's
        // answer, not an earlier one.
        ShadowToast.reset();
        v(R.id.btnApply).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    private void confirm(int card) {
        v(card).performClick();
        v(R.id.btnPositive).performClick();
        // Idles the main looper so work posted by the click runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aProPlanPaidByPaytmReachesTheGatewayWhichAnswersUnpaid() throws Exception {
        GoProActivityKt activity = goPro(null);
        assertEquals("Go Pro", text(R.id.tvTitle));
        assertEquals("₹99", text(R.id.tvFinalPrice));
        assertEquals("Not now", text(R.id.btnNegative));
        confirm(R.id.cardPaytm);
        // The cardPaytm card reaches the gateway as method 1, and the amount arrives as plain
        // digits without the currency sign.
        assertEquals(1, PaymentGateway.lastMethod);
        assertEquals("99", PaymentGateway.lastAmount);
        // The gateway answers unpaid by default, so a not-completed toast shows and the activity
        // stays open.
        assertEquals(activity.getString(R.string.payment_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void matchInsightsOpenOnlyOnAPaidAnswer() throws Exception {
        GoMatchInsightActivityKt activity = Robolectric.buildActivity(GoMatchInsightActivityKt.class).setup().get();
        choosePlan(activity, 0);
        assertEquals("Match insights", text(R.id.tvTitle));
        confirm(R.id.cardRazorpay);
        assertEquals("49", PaymentGateway.lastAmount);
        assertEquals(activity.getString(R.string.payment_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // With the paid flag set, choosePlan opens a fresh dialog and reassigns the field; the
        // confirmed payment then finishes the activity with RESULT_OK.
        PaymentGateway.setPaidForTest(true);
        choosePlan(activity, 0);
        confirm(R.id.cardRazorpay);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aMethodMustBeChosenAndTheChoiceHighlightsItsCardAndSetsTheButton() throws Exception {
        GoProActivityKt activity = goPro(null);
        // Without a chosen card the positive button only shows a toast.
        v(R.id.btnPositive).performClick();
        assertEquals(activity.getString(R.string.error_select_payment_method), ShadowToast.getTextOfLatestToast());
        int green = activity.getColor(R.color.green_color), gray = activity.getColor(R.color.gray_light);

        // The chosen card turns green and the other gray; the button label follows the method,
        // btn_subscribe for cardRazorpay and "Pay now" for cardPaytm.
        v(R.id.cardRazorpay).performClick();
        assertEquals(green, ((CardView) v(R.id.cardRazorpay)).getCardBackgroundColor().getDefaultColor());
        assertEquals(activity.getString(R.string.btn_subscribe), text(R.id.btnPositive));
        v(R.id.cardPaytm).performClick();
        assertEquals(green, ((CardView) v(R.id.cardPaytm)).getCardBackgroundColor().getDefaultColor());
        assertEquals(gray, ((CardView) v(R.id.cardRazorpay)).getCardBackgroundColor().getDefaultColor());
        assertEquals("Pay now", text(R.id.btnPositive));
    }

    @Test
    public void aValidCodeDiscountsThePriceAndRemoveRestoresIt() throws Exception {
        GoProActivityKt activity = goPro(null);
        // An empty code is refused without waiting, so the check runs on the click itself.
        v(R.id.btnApply).performClick();
        assertEquals(activity.getString(R.string.err_enter_promo_code), ShadowToast.getTextOfLatestToast());

        // The lowercase code is accepted and shown upper-cased; 20 off 99 gives 79, and the old
        // price stays visible with a strike-through.
        apply("nrx20");
        assertEquals("Promo code applied: 20 off", ShadowToast.getTextOfLatestToast());
        assertEquals("NRX20", text(R.id.tvAppliedPromoCode));
        assertEquals("₹79", text(R.id.tvFinalPrice));
        TextView old = v(R.id.tvPrice);
        assertEquals(View.VISIBLE, old.getVisibility());
        assertEquals("₹99", old.getText().toString());
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // Removing the code restores 99, hides the old price and shows the row for entering a code
        // again.
        v(R.id.tvRemove).performClick();
        assertEquals("₹99", text(R.id.tvFinalPrice));
        assertEquals(View.GONE, old.getVisibility());
        assertEquals(View.VISIBLE, v(R.id.lnrGotPromoCode).getVisibility());
    }

    @Test
    public void unknownAndExpiredCodesAreRefused() throws Exception {
        goPro(null);
        // Both refusals leave no code applied and the price at 99.
        apply("NOPE");
        assertEquals("Invalid promo code", ShadowToast.getTextOfLatestToast());
        apply("OLD10");
        assertEquals("This promo code has expired", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, v(R.id.lnrAppliedPromoCode).getVisibility());
        assertEquals("₹99", text(R.id.tvFinalPrice));
    }

    @Test
    public void aCodeThatForbidsTheChosenGatewayIsRefusedAtConfirmAndRemovesItself() throws Exception {
        goPro(null);
        // The card is chosen before the code, and apply accepts PAYTM50 (99 becomes 49); the card
        // rule is checked only at confirm, and the dialog stays open.
        v(R.id.cardRazorpay).performClick();
        apply("PAYTM50");
        assertEquals("₹49", text(R.id.tvFinalPrice));
        v(R.id.btnPositive).performClick();
        assertEquals("PAYTM50 is valid with Paytm only", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());

        // Resetting the toasts proves that clicking the same card shows the message again; that
        // click also removes the code and restores 99.
        ShadowToast.reset();
        v(R.id.cardRazorpay).performClick();
        assertEquals("PAYTM50 is valid with Paytm only", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, v(R.id.lnrAppliedPromoCode).getVisibility());
        assertEquals("₹99", text(R.id.tvFinalPrice));
    }

    @Test
    public void anOfferPostEntryAppliesItsPromoCodeAtOnce() throws Exception {
        // With the OFFER_POST tag and insights_promo_code extras, the dialog applies the code by
        // itself; waitFor is needed because that happens asynchronously.
        Intent intent = new Intent().putExtra("pro_from_tag", "OFFER_POST").putExtra("insights_promo_code", "PAYTM50");
        GoProActivityKt activity = goPro(intent);
        waitFor(() -> v(R.id.lnrAppliedPromoCode).getVisibility() == View.VISIBLE);
        assertEquals("₹49", text(R.id.tvFinalPrice));
        confirm(R.id.cardPaytm);
        assertEquals("49", PaymentGateway.lastAmount);
        assertEquals(activity.getString(R.string.payment_not_completed), ShadowToast.getTextOfLatestToast());
    }
}
