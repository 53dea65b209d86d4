/*
 * These Robolectric tests drive MainActivity only through its views: each test builds a fresh
 * activity, edits octet fields, changes spinners or clicks radio buttons, then reads the result
 * TextViews back as strings. The helpers look views up by id. Clicks and spinner changes are
 * followed by idling the main looper so that queued callbacks run before anything is asserted. The
 * tests cover the class C defaults, octet input rules and focus moves, spinner syncing, network
 * class and numeral system switching, long-press copying and the double-back exit.
 */
package com.talmedor.easysubnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so every test begins with
        // laid-out views and results already shown.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void idle() {
        // Spinner selection callbacks are delivered through the main looper, so without this the
        // assertions would read values from before the change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private Spinner spinner(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Parameters follow the on-screen order: network, broadcast, host range, then available count.
     */
    private void assertResults(String network, String broadcast, String range, String count) {
        assertEquals(network, text(R.id.tvNetworkAddress));
        assertEquals(broadcast, text(R.id.tvBroadcastAddress));
        assertEquals(range, text(R.id.tvHostAddressRange));
        assertEquals(count, text(R.id.tvAvailableIpCount));
    }

    @Test
    public void startsOnClassCDefault() {
        assertEquals("255.255.255.0", spinner(R.id.spinnerSubnetMask).getSelectedItem().toString());
        assertResults("192.168.0.0", "192.168.0.255", "192.168.0.1 - 192.168.0.254", "254");
    }

    @Test
    public void editingAnOctetRecalculates() {
        // Index 2 of the class C list is /26 (index 0 is /24). With 77 AND 192 = 64 the network is
        // .64, the broadcast is 64+63 = .127, and there are 64-2 = 62 hosts.
        spinner(R.id.spinnerSubnetMask).setSelection(2);
        idle();
        field(R.id.etIP3).setText("10");
        field(R.id.etIP4).setText("77");
        assertResults("192.168.10.64", "192.168.10.127", "192.168.10.65 - 192.168.10.126", "62");

        // Blanking any single octet empties all four results instead of computing from a partial
        // address.
        field(R.id.etIP2).setText("");
        assertResults("", "", "", "");
    }

    @Test
    public void octetInputRules() {
        // Appending "0" to "26" would give 260, which is above 255, so every octet field rejects
        // it and keeps its old text.
        for (int id : new int[]{R.id.etIP1, R.id.etIP2, R.id.etIP3, R.id.etIP4}) {
            field(id).setText("26");
            field(id).append("0");
            assertEquals("26", field(id).getText().toString());
        }

        // The last field's keypad drops a pasted address's dots, leaving digits past int's range.
        field(R.id.etIP4).append("192.168.100.100");
        // The whole oversized append is rejected, not cut down to fit.
        assertEquals("26", field(R.id.etIP4).getText().toString());

        field(R.id.etIP2).requestFocus();
        // A dot in a filled octet is dropped and moves focus to the next field, as when typing a
        // dotted address.
        field(R.id.etIP2).append(".");
        assertEquals("26", field(R.id.etIP2).getText().toString());
        assertTrue(field(R.id.etIP3).hasFocus());

        field(R.id.etIP3).setText("");
        // In an empty octet the dot is still dropped, but focus stays so the octet can be filled
        // first.
        field(R.id.etIP3).append(".");
        assertEquals("", field(R.id.etIP3).getText().toString());
        assertTrue(field(R.id.etIP3).hasFocus());

        field(R.id.etIP1).setText("");
        field(R.id.etIP1).requestFocus();
        // Two digits keep focus; only the third digit moves it on to the next field.
        field(R.id.etIP1).append("10");
        assertTrue(field(R.id.etIP1).hasFocus());
        field(R.id.etIP1).append("0");
        assertTrue(field(R.id.etIP2).hasFocus());
    }

    @Test
    public void spinnersFollowEachOther() {
        // Mask-bit index 1 is /25, so the mask spinner follows to .128 and there are 128-2 = 126
        // hosts.
        spinner(R.id.spinnerMaskBits).setSelection(1);
        idle();
        assertEquals("255.255.255.128", spinner(R.id.spinnerSubnetMask).getSelectedItem().toString());
        assertResults("192.168.0.0", "192.168.0.127", "192.168.0.1 - 192.168.0.126", "126");

        // Mask index 6 is /30, which leaves 4-2 = 2 usable hosts.
        spinner(R.id.spinnerSubnetMask).setSelection(6);
        idle();
        assertEquals("30", spinner(R.id.spinnerMaskBits).getSelectedItem().toString());
        assertEquals("2", text(R.id.tvAvailableIpCount));
    }

    @Test
    public void networkClassSetsAddressAndMasks() {
        click(R.id.rbClassA);
        // Class A offers /8 through /30, which is 23 masks, and 2^24-2 = 16777214 hosts. Class C
        // offers /24 through /30, which is 7 masks.
        assertEquals(23, spinner(R.id.spinnerSubnetMask).getCount());
        assertEquals("8", spinner(R.id.spinnerMaskBits).getSelectedItem().toString());
        assertResults("10.0.0.0", "10.255.255.255", "10.0.0.1 - 10.255.255.254", "16777214");

        click(R.id.rbClassB);
        assertEquals("172.16.0.0", text(R.id.tvNetworkAddress));

        click(R.id.rbClassC);
        assertEquals(7, spinner(R.id.spinnerSubnetMask).getCount());
        assertEquals("192.168.0.0", text(R.id.tvNetworkAddress));
    }

    @Test
    public void numeralSystemFormatsEveryResult() {
        click(R.id.rbClassB);

        // In octal each octet has four digits with a leading zero (172 → 0254, 16 → 0020). The
        // count 65534 shows unpadded as 177776.
        click(R.id.rbOctal);
        assertEquals("0254.0020.0000.0000", text(R.id.tvNetworkAddress));
        assertEquals("0254.0020.0377.0377", text(R.id.tvBroadcastAddress));
        assertEquals("177776", text(R.id.tvAvailableIpCount));

        click(R.id.rbHexadecimal);
        // In hexadecimal each octet has two uppercase digits: 172 → AC, 16 → 10, and 65534 → FFFE.
        assertResults("AC.10.00.00", "AC.10.FF.FF", "AC.10.00.01 - AC.10.FF.FE", "FFFE");

        click(R.id.rbBinary);
        assertEquals("10101100.00010000.00000000.00000000", text(R.id.tvNetworkAddress));
        assertEquals("1111111111111110", text(R.id.tvAvailableIpCount));

        // Index 14 of the class B list is /30, so the count is 2. It shows as eight binary digits,
        // while 65534 keeps all sixteen.
        spinner(R.id.spinnerSubnetMask).setSelection(14);
        idle();
        assertEquals("00000010", text(R.id.tvAvailableIpCount));

        click(R.id.rbDecimal);
        assertEquals("172.16.0.0", text(R.id.tvNetworkAddress));
    }

    @Test
    public void longPressCopiesShownText() {
        activity.findViewById(R.id.tvNetworkAddress).performLongClick();
        // The edit comes after the long press, so the later assertion shows the copy uses the text
        // captured when the menu opened, not the recalculated value.
        field(R.id.etIP1).setText("10");

        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.pmiCopy));

        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("Network Address", clip.getDescription().getLabel().toString());
        assertEquals("192.168.0.0", clip.getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        String warning = activity.getString(R.string.exit_confirmation_double_back);

        activity.onBackPressed();
        assertEquals(warning, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Waiting two seconds lets the first press expire, so the next press warns again instead
        // of exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Clearing the toast record proves the second warning is newly shown.
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals(warning, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
