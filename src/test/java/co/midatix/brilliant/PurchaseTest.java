/*
 * Covers the two subscription screens, the subscribe dialog and the help dialog under Robolectric,
 * where billing never reports a purchase. Each test starts the app, builds a screen, lets
 * billing's worker thread answer through settle, and compares the visible texts, in view order,
 * with the expected Arabic labels and prices. choice reads the chosen plan's price block and
 * circle reads a selection circle's drawable, so a plan tap can be checked by what it changes.
 * Buying or restoring leaves the isPaid preference at false and starts no activity.
 */
package co.midatix.brilliant;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import co.midatix.brilliant.Conf.HSp;
import co.midatix.brilliant.Views.Buy.SubscribeDialog;
import co.midatix.brilliant.Views.Dialog.HelpDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The purchase screens; billing has no Play Store here, so it answers unpaid and buys nothing. */
public class PurchaseTest extends AppTestCase {

    /** Lets billing's worker thread answer. */
    private static void settle() throws InterruptedException {
        // Ten rounds of idle(100) followed by a 20 ms sleep give the worker thread time to post
        // its answer, and the next idle then runs it.
        for (int i = 0; i < 10; i++) {
            idle(100);
            Thread.sleep(20);
        }
    }

    @Test
    public void offersShowArabicPricesTilesBuyNothingAndRestoreShowsTheError() throws Exception {
        startApp();
        Activity offers = Robolectric.buildActivity(Billin2Activity.class).setup().get();
        settle();
        // The texts follow the three tiles in order: length, word count and price, plus the struck
        // old price and the discount for the 6- and 12-month tiles, and finally the restore label.
        assertEquals(Arrays.asList("١\nاشهر", "تعلم ٣٠٠+ كلمة", "٣٨.٩٩ ریال",
                "٦\nاشهر", "تعلم ٢٠٠٠+ كلمة", "١٩٩.٩٩ ریال", "٢٣٤.٩٩ ریال", "١٥% خصم",
                "١٢\nاشهر", "تعلم ٤٠٠٠+ كلمة", "٣٤٩.٩٩ ریال", "٤٦٦.٩٩ ریال", "٢٥% خصم",
                "استعادة الاشتراك"), StartApp.texts(offers.getWindow().getDecorView()));

        // Tapping each tile tries a purchase; with billing unpaid, no dialog opens and no activity
        // starts.
        for (int tile : new int[]{R.id.lly1, R.id.lly6, R.id.lly12}) {
            offers.findViewById(tile).performClick();
            settle();
            assertNull(ShadowDialog.getLatestDialog());   // no "already subscribed"
            assertNull(shadowOf(offers).getNextStartedActivity());
        }
        offers.findViewById(R.id.tvRestore).performClick();
        // Restore shows the payment error dialog with an OK button.
        assertEquals(Arrays.asList("حدث خطأ في عملية الدفع أو انتهت صلاحية الاشتراك", "موافق"),
                StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // The default passed to readFromPreferences is also "false", so this holds whether isPaid
        // was never written or was written as false.
        assertEquals("false", new HSp(app).readFromPreferences("pay", "isPaid", "false"));
        assertFalse(offers.isFinishing());
    }

    /** Name, price, struck old price and discount box of the chosen length, as the screen shows them. */
    private static List<String> choice(View screen) {
        TextView old = screen.findViewById(R.id.tvRealPrice);
        // A visible old price must be struck through over exactly its first six characters, the
        // digits as in ٢٣٤.٩٩, leaving the currency word unstruck.
        if (old.isShown()) {
            Spanned text = (Spanned) old.getText();
            StrikethroughSpan[] struck = text.getSpans(0, text.length(), StrikethroughSpan.class);
            assertEquals(1, struck.length);
            assertEquals(6, text.getSpanEnd(struck[0]));   // the digits, not the currency
        }
        List<String> shown = StartApp.texts(screen);
        // The chosen plan's texts lie between the 12-month tile's ٢٥% label and the subscribe
        // button's text. indexOf of a missing label is -1, so without ٢٥% the slice would start at
        // the first text.
        return shown.subList(shown.indexOf("٢٥%") + 1, shown.indexOf("اشترك الآن"));
    }

    private static int circle(View screen, int id) {
        // The resource id the background was inflated from tells a filled circle from an empty
        // one.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void billingScreenAndSubscribeDialogSwitchBetweenOneSixAndTwelveMonths() throws Exception {
        startApp();
        Activity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        settle();
        View screen = billing.getWindow().getDecorView();
        // The six-month plan is chosen when the screen opens: the heading names it, and the tile
        // labels follow.
        assertEquals(Arrays.asList("اشتراك لمدة ٦ اشهر", "١\nاشهر", "٦\nاشهر", "١٥%", "١٢\nاشهر", "٢٥%"),
                StartApp.texts(screen).subList(0, 6));
        assertEquals(Arrays.asList("١٩٩.٩٩ریال", "٢٣٤.٩٩ریال", "١٥%"), choice(screen));
        assertEquals(R.drawable.buy_circle_full, circle(screen, R.id.e6_2));

        billing.findViewById(R.id.btnEshterak1).performClick();
        assertEquals("اشتراك الشهري", StartApp.texts(screen).get(0));
        // The monthly plan has no old price or discount, only its price.
        assertEquals(Arrays.asList("٣٨.٩٩ریال"), choice(screen));
        assertEquals(R.drawable.buy_circle_full, circle(screen, R.id.e1_2));
        assertEquals(R.drawable.buy_circle, circle(screen, R.id.e6_2));
        billing.findViewById(R.id.btnEshterak12).performClick();
        assertEquals("اشتراك السنوی", StartApp.texts(screen).get(0));
        assertEquals(Arrays.asList("٣٤٩.٩٩ریال", "٤٦٦.٩٩ریال", "٢٥%"), choice(screen));
        // The 12-month choice also switches the outer stroke circles, filling the one for 12 and
        // emptying the one for 1.
        assertEquals(R.drawable.buy_circle_stroke_full, circle(screen, R.id.e12_1));
        assertEquals(R.drawable.buy_circle_stroke, circle(screen, R.id.e1_1));
        // Buy and re-use go through billing, which answers unpaid, so nothing starts and isPaid
        // stays false.
        billing.findViewById(R.id.btnBuy).performClick();
        billing.findViewById(R.id.btnReUse).performClick();
        settle();
        assertNull(shadowOf(billing).getNextStartedActivity());
        assertEquals("false", new HSp(app).readFromPreferences("pay", "isPaid", "false"));

        // The dialog opens on the six-month plan and switches plans the same way the screen does.
        new SubscribeDialog(billing).show(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        assertEquals(Arrays.asList("١٩٩.٩٩ریال", "٢٣٤.٩٩ریال", "١٥%"), choice(content));
        dialog.findViewById(R.id.btnEshterak12).performClick();
        assertEquals(Arrays.asList("٣٤٩.٩٩ریال", "٤٦٦.٩٩ریال", "٢٥%"), choice(content));
        assertEquals(R.drawable.buy_circle_full, circle(content, R.id.e12_2));
        dialog.findViewById(R.id.btnEshterak1).performClick();
        assertEquals(Arrays.asList("٣٨.٩٩ریال"), choice(content));
        assertEquals(R.drawable.buy_circle, circle(content, R.id.e12_2));

        new HelpDialog(billing).show("راجع كلماتك كل يوم");
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("راجع كلماتك كل يوم", "موافق"), StartApp.texts(help.getWindow().getDecorView()));
        // OK closes only the help dialog, which was shown over the subscribe dialog.
        help.findViewById(R.id.btnOk).performClick();
        assertFalse(help.isShowing());
        assertTrue(dialog.isShowing());
    }
}
