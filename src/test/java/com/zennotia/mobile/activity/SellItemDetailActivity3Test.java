package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennotia.mobile.R;
import com.zennotia.mobile.data.RentItem;
import com.zennotia.mobile.testing.StubServers;
import com.zennotia.mobile.ui.ReportFormView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The listing detail (jobs 22, 24): opened with the intent a result list builds, against the stub
 * server's stored listings.
 */
@RunWith(RobolectricTestRunner.class)
public class SellItemDetailActivity3Test {

    @Before
    public void setUp() {
        StubServers.start();
    }

    /** As SellItemListActivity3 opens a row: hid, objind, the list's condition and "itemlist". */
    private <T extends SellItemDetailActivity3> T open(Class<T> cls, String hid, String objind) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("hid", hid).putExtra("objind", objind).putExtra("cond", "{}").putExtra("from", "itemlist");
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        waitFor(() -> activity.getItem2() != null);
        return activity;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static boolean shows(SellItemDetailActivity3 activity, String text) {
        for (String t : texts(activity.findViewById(android.R.id.content))) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void saleListingOpensWithItsStoredData() {
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2001", "S");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_view_contnet).getVisibility());
        assertTrue(shows(activity, "3,680萬"));
        assertTrue(shows(activity, "新生南路二段"));
        assertTrue(shows(activity, "陳大明"));
    }

    @Test
    public void rentListingOpensAsRentItem() {
        RentItemDetailActivity3 activity = open(RentItemDetailActivity3.class, "3001", "R");

        assertTrue(activity.getItem2() instanceof RentItem);
        assertTrue(shows(activity, "32,000元/月"));
    }

    private ReportFormView openReport(SellItemDetailActivity3 activity) {
        activity.findViewById(R.id.btnReport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return findForm(activity.reportDialog.getWindow().getDecorView());
    }

    private static ReportFormView findForm(View view) {
        if (view instanceof ReportFormView) {
            return (ReportFormView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ReportFormView form = findForm(((ViewGroup) view).getChildAt(i));
                if (form != null) {
                    return form;
                }
            }
        }
        return null;
    }

    private static void submit(ReportFormView form) {
        ViewGroup buttons = (ViewGroup) form.contentLayout.getChildAt(form.contentLayout.getChildCount() - 1);
        buttons.getChildAt(1).performClick();
    }

    @Test
    public void reportReachesTheServerAndShowsTheAnswer() {
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2002", "S");
        ReportFormView form = openReport(activity);
        ((RadioButton) form.reasonGroup.getChildAt(1)).setChecked(true);
        form.reasonInput.setText("價格與現場不符");
        form.nameInput.setText("王小明");
        form.phoneInput.setText("0912345678");

        submit(form);
        waitFor(() -> activity.getString(R.string.report_done_message).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(activity.getString(R.string.report_done_message), ShadowToast.getTextOfLatestToast());
    }

    /** The library's own empty check runs before the form's validators, so its message is the one shown. */
    @Test
    public void reportWithAnEmptyReasonShowsTheFormsMessage() {
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2002", "S");
        ReportFormView form = openReport(activity);
        ((RadioButton) form.reasonGroup.getChildAt(0)).setChecked(true);

        submit(form);

        assertEquals(activity.getString(com.andreabaccega.formedittext.R.string.error_field_must_not_be_empty),
                String.valueOf(form.reasonInput.getError()));
    }

    @Test
    public void reservationReachesTheServerAndShowsItsAnswer() {
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2005", "S");
        View form = activity.findViewById(R.id.itemDetailReserveForm);
        ((EditText) form.findViewById(R.id.advance_name)).setText("王小明");
        ((EditText) form.findViewById(R.id.advance_tel)).setText("0912345678");

        form.findViewById(R.id.advance_submit).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(answer);
        assertEquals("已為您預約，將由專人與您聯繫", shadowOf(answer).getMessage().toString());
        assertTrue(!activity.actionButton.isEnabled());
    }
}
