package com.garrora.ccing.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;
import com.garrora.ccing.phone.util.AsyncContactImage;
import com.garrora.ccing.phone.util.AsyncContactImage3;
import com.garrora.ccing.wireless.launcher.activity.PermissionInfoActivity;
import com.garrora.ccing.wireless.launcher.manager.ContactCache;
import com.lorrilia.ponincar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The qualifiers match the 1600x960 landscape display that MainActivity sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1600dp-h960dp-land-mdpi")
public class PhoneActivityTest {
    private static final int HOME = Phone.TYPE_HOME, MOBILE = Phone.TYPE_MOBILE, WORK = Phone.TYPE_WORK;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final Locale locale = Locale.getDefault();
    private ActivityController<PhoneActivity> phone;
    private ContactsProvider contacts;

    @Before
    public void registerContacts() {
        // ContactCache is a shared instance. It is ended before and after each test so that
        // contacts read in one test do not leak into the next.
        ContactCache.getInstance(app).end();
        contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @After
    public void release() {
        if (phone != null) {
            phone.pause().stop().destroy();
        }
        ContactCache.getInstance(app).end();
        // Restored because some tests switch the default locale to Korean, which changes list
        // order.
        Locale.setDefault(locale);
        contacts.shutdown();
    }

    /** A contact with one raw contact (id * 10) and its numbers, given as type, number, type, number, ... */
    private void addContact(long id, String name, boolean starred, Object... numbers) {
        // numbers must come in type/number pairs. An odd count throws when numbers[i + 1] is read.
        // The raw contact id is id * 10, e.g. contacts 4 and 5 get 40 and 50.
        ContentValues contact = new ContentValues();
        contact.put("_id", id);
        contact.put("display_name", name);
        contact.put("starred", starred ? 1 : 0);
        resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact);
        ContentValues raw = new ContentValues();
        raw.put("_id", id * 10);
        raw.put("contact_id", id);
        resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw);
        for (int i = 0; i < numbers.length; i += 2) {
            ContentValues data = new ContentValues();
            data.put("raw_contact_id", id * 10);
            data.put("contact_id", id);
            data.put("mimetype", Phone.CONTENT_ITEM_TYPE);
            // data2 is Phone.TYPE and data1 is Phone.NUMBER.
            data.put("data2", (Integer) numbers[i]);
            data.put("data1", (String) numbers[i + 1]);
            resolver.insert(ContactsContract.Data.CONTENT_URI, data);
        }
    }

    /** A photo data row of contact 1, a PNG of the given size. */
    private void addPhoto(long id, int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues photo = new ContentValues();
        photo.put("_id", id);
        photo.put("contact_id", 1);
        photo.put("mimetype", ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        photo.put("data15", png.toByteArray());
        resolver.insert(ContactsContract.Data.CONTENT_URI, photo);
    }

    private void addPhoneBook() {
        // 7 contacts with 8 numbers in total. The dial list shows one row per number (8), and the
        // contacts list shows one row per contact (7).
        addContact(1, "홍길동", false, MOBILE, "010-1234-5678", HOME, "02-333-4444");
        addContact(2, "Alice", true, MOBILE, "010-2222-3333");
        addContact(3, "김철수", true, WORK, "031-222-3333");
        addContact(4, "bob", false, MOBILE, "010-7777-6666");
        addContact(5, "Bruce", false, MOBILE, "010-5555-1212");
        addContact(6, "강감찬", false, HOME, "02-555-0101");
        addContact(7, "112 Police", false, MOBILE, "112");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PhoneActivity open(Intent intent) {
        phone = Robolectric.buildActivity(PhoneActivity.class, intent).setup();
        idle();
        return phone.get();
    }

    /** Opens the phone screen as the quick menu does and shows the given tab. */
    private PhoneActivity openTab(int tab) {
        PhoneActivity activity = open(new Intent(app, PhoneActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        click(activity, tab);
        return activity;
    }

    private static void click(PhoneActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static int id(PhoneActivity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void key(PhoneActivity activity, String name) {
        click(activity, id(activity, name));
    }

    private static String text(PhoneActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> rows(PhoneActivity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // A list may be backed by a Cursor or by ContactsData items. Both are read by display
            // name.
            if (item instanceof Cursor) {
                ((Cursor) item).moveToPosition(i);
                names.add(((Cursor) item).getString(((Cursor) item).getColumnIndex("display_name")));
            } else {
                names.add(((ContactsData) item).displayName);
            }
        }
        return names;
    }

    /** The tags of the enabled keys of the Korean (key_korea_0..18) or English (key_english_a..z) keypad. */
    private static String enabledKeys(PhoneActivity activity, boolean korean) {
        // Key order is fixed, so the result is the enabled keys' tags in keypad order. Keys the
        // layout lacks are skipped.
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < (korean ? 19 : 26); i++) {
            String name = korean ? "key_korea_" + i : "key_english_" + (char) ('a' + i);
            View key = activity.findViewById(id(activity, name));
            if (key != null && key.isEnabled()) {
                keys.append(key.getTag());
            }
        }
        return keys.toString();
    }

    private Intent nextDial(PhoneActivity activity) {
        // Fails with a NullPointerException if nothing was started, which also counts as a
        // failure.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial;
    }

    @Test
    public void dialDigitsListMatchesByInitialDigitsOrNumberAndCallDialsThem() {
        addPhoneBook();
        PhoneActivity activity = open(new Intent(app, PhoneActivity.class));
        assertEquals(8, rows(activity, R.id.recentlist_nonclick).size());

        click(activity, R.id.four);
        click(activity, R.id.nine);
        // "49" matches the two names by their initials.
        assertEquals(Arrays.asList("강감찬", "김철수"), rows(activity, R.id.recentlist_nonclick));
        assertEquals("검색 결과 (2)", text(activity, R.id.search_results));
        click(activity, R.id.delete);
        for (int key : new int[] {R.id.five, R.id.six, R.id.seven, R.id.eight}) {
            click(activity, key);
        }
        // After one delete "4" is left, and "45678" now matches 홍길동 by the number 010-1234-5678.
        // Dashes are stripped because the field may be formatted.
        assertEquals("45678", text(activity, R.id.input_text).replace("-", ""));
        assertEquals(Arrays.asList("홍길동"), rows(activity, R.id.recentlist_nonclick));

        click(activity, R.id.call);
        assertEquals("45678", nextDial(activity).getData().getSchemeSpecificPart().replace("-", ""));
        click(activity, R.id.pound);
        click(activity, R.id.call);
        // The pound key is kept in the dialled number.
        assertEquals("45678#", nextDial(activity).getData().getSchemeSpecificPart().replace("-", ""));
    }

    @Test
    public void dialUpAndDownMoveTheList() {
        for (int i = 0; i < 12; i++) {
            // 12 rows make the list longer than the screen, so it can scroll.
            addContact(i + 1, "Name " + (char) ('a' + i), false, MOBILE, "010-0000-00" + (10 + i));
        }
        PhoneActivity activity = open(new Intent(app, PhoneActivity.class));
        ListView list = (ListView) activity.findViewById(R.id.recentlist_nonclick);

        click(activity, R.id.downButton);
        // Waits for the smooth scroll to finish before checking the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(list.getFirstVisiblePosition() > 0);
        click(activity, R.id.upButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void aCallEndingAsTheDialPadIsLeftDoesNotStopTheScreen() {
        addPhoneBook();
        PhoneActivity activity = open(new Intent(app, PhoneActivity.class));
        // A call ending while the dial pad is shown must not finish the activity. The contacts tab
        // still lists all 7.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle();
        click(activity, R.id.contacts_button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(7, rows(activity, R.id.contacts_list_non_click).size());
    }

    @Test
    public void numberFromTheSettingsServiceCallIsFilledInAndAnEmptyCallTakesTheFirstRow() {
        addPhoneBook();
        PhoneActivity activity = open(
                new Intent(app, PhoneActivity.class).putExtra(Intent.ACTION_DIAL, "010-0000-0000"));
        assertEquals("01000000000", text(activity, R.id.input_text).replace("-", ""));
        assertEquals(0, rows(activity, R.id.recentlist_nonclick).size());
        assertEquals("검색 결과가 없습니다.", text(activity, R.id.dialing_empty));
        phone.pause().stop().destroy();

        activity = open(new Intent(app, PhoneActivity.class));
        // With an empty field, the first press only fills in the first row's number (Alice) and
        // dials nothing. The second press dials it.
        click(activity, R.id.call);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("01022223333", text(activity, R.id.input_text).replace("-", ""));
        click(activity, R.id.call);
        assertEquals("01022223333", nextDial(activity).getData().getSchemeSpecificPart().replace("-", ""));
    }

    @Test
    public void koreanKeypadInTheKoreanLocaleNarrowsTheListAndTheKeys() {
        Locale.setDefault(Locale.KOREA);
        addPhoneBook();
        PhoneActivity activity = openTab(R.id.contacts_button);
        // In the Korean locale, Hangul names come first, then Latin names, and names starting with
        // a digit come last.
        assertEquals(Arrays.asList("강감찬", "김철수", "홍길동", "Alice", "bob", "Bruce", "112 Police"),
                rows(activity, R.id.contacts_list_non_click));
        // Only initials that some name starts with are enabled: ㄱ for 강/김 and ㅎ for 홍.
        assertEquals("ㄱㅎ", enabledKeys(activity, true));
        click(activity, R.id.btn_en);
        assertEquals("ab", enabledKeys(activity, false));
        click(activity, R.id.btn_kr);

        key(activity, "key_korea_0");
        assertEquals(Arrays.asList("강감찬", "김철수"), rows(activity, R.id.contacts_list_non_click));
        // After ㄱ, the next syllables' initials are enabled: 감 gives ㄱ and 철 gives ㅊ.
        assertEquals("ㄱㅊ", enabledKeys(activity, true));
        key(activity, "key_korea_14");
        assertEquals(Arrays.asList("김철수"), rows(activity, R.id.contacts_list_non_click));
        assertEquals("연락처 (1)", text(activity, R.id.search_results));

        // Each delete removes one initial: first back to ㄱ, then to the full list.
        click(activity, R.id.delete);
        assertEquals(Arrays.asList("강감찬", "김철수"), rows(activity, R.id.contacts_list_non_click));
        click(activity, R.id.delete);
        assertEquals(7, rows(activity, R.id.contacts_list_non_click).size());
        assertEquals("ㄱㅎ", enabledKeys(activity, true));
    }

    @Test
    public void englishKeypadInTheEnglishLocaleNarrowsTheListAndTheKeys() {
        addPhoneBook();
        PhoneActivity activity = openTab(R.id.contacts_button);
        // In the default locale Latin names come first, ordered without regard to case.
        assertEquals(Arrays.asList("Alice", "bob", "Bruce", "강감찬", "김철수", "홍길동", "112 Police"),
                rows(activity, R.id.contacts_list_non_click));

        click(activity, R.id.btn_en);
        assertTrue(activity.findViewById(R.id.btn_en).isSelected());
        key(activity, "key_english_b");
        assertEquals(Arrays.asList("bob", "Bruce"), rows(activity, R.id.contacts_list_non_click));
        // After "b", only the second letters of bob and Bruce remain enabled.
        assertEquals("or", enabledKeys(activity, false));
        key(activity, "key_english_r");
        assertEquals(Arrays.asList("Bruce"), rows(activity, R.id.contacts_list_non_click));
    }

    @Test
    public void detailShowsPhotoNameStarAndNumbersByTypeAndTappingANumberDialsIt() {
        addPhoneBook();
        addPhoto(99, 4, 4);
        ContentValues photoId = new ContentValues();
        photoId.put("photo_id", 99);
        resolver.update(ContactsContract.Contacts.CONTENT_URI, photoId, "_id = 1", null);
        PhoneActivity activity = openTab(R.id.contacts_button);
        ListView list = (ListView) activity.findViewById(R.id.contacts_list_non_click);

        // In this order, row 5 is 홍길동 and row 4 is 김철수.
        shadowOf(list).performItemClick(5);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contacts_detail_layout).getVisibility());
        assertEquals("홍길동", text(activity, R.id.contacts_name));
        assertFalse(activity.findViewById(R.id.ico_favorite).isEnabled());
        assertEquals(4, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.contacts_pic)).getDrawable())
                .getBitmap().getWidth());
        ListView numbers = (ListView) activity.findViewById(R.id.contacts_detaillist);
        assertEquals(2, numbers.getCount());
        // Row 1 is the home number of 홍길동.
        shadowOf(numbers).performItemClick(1);
        assertEquals("tel:02-333-4444", nextDial(activity).getDataString());

        shadowOf(list).performItemClick(4);
        idle();
        assertEquals("김철수", text(activity, R.id.contacts_name));
        assertTrue(activity.findViewById(R.id.ico_favorite).isEnabled());
        shadowOf(numbers).performItemClick(0);
        assertEquals("tel:031-222-3333", nextDial(activity).getDataString());

        click(activity, R.id.btn_searchVisible);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contacts_keypad_layout).getVisibility());
    }

    private static Bitmap loadPhoto(AsyncContactImage3 images, ImageView view, long photoId) throws Exception {
        AsyncContactImage3.AsyncContactImage load = images.new AsyncContactImage();
        load.setImageView(view);
        // get() waits for the background load, and idle() then runs the result on the main looper.
        load.execute(photoId).get();
        idle();
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void photoCachesHoldNoMoreBytesThanTheirSize() throws Exception {
        for (int id = 90; id < 95; id++) {
            // 650 * 650 * 4 bytes = 1,690,000 bytes per bitmap.
            addPhoto(id, 650, 650); // 1.7 MB as a bitmap
        }
        PhoneActivity activity = open(new Intent(app, PhoneActivity.class));
        ImageView view = new ImageView(activity);
        Bitmap first = loadPhoto(activity.getAsyncContactImage(), view, 90);
        assertEquals(650, first.getWidth());
        for (int id = 91; id < 95; id++) {
            loadPhoto(activity.getAsyncContactImage(), view, id);
        }
        // Five photos make about 8.45 MB, so photo 90 has been evicted and decoded again.
        assertNotSame(first, loadPhoto(activity.getAsyncContactImage(), view, 90)); // 8 MB of cache

        long[] ids = {90, 91, 92, 90};
        Drawable[] shown = new Drawable[ids.length];
        for (int i = 0; i < ids.length; i++) {
            new AsyncContactImage(activity, view).execute(ids[i]).get();
            idle();
            shown[i] = view.getDrawable();
        }
        assertEquals(650, shown[0].getIntrinsicWidth());
        // Photos 90, 91 and 92 make about 5.07 MB, more than 4 MB, so 90 is gone before it is
        // asked for again.
        assertNotSame(shown[0], shown[3]); // 4 MB of cache
    }

    @Test
    public void aCancelledPhotoLoadLeavesTheDefaultPhotoDrawable() {
        PhoneActivity activity = open(new Intent(app, PhoneActivity.class));
        AsyncContactImage3.AsyncContactImage load = activity.getAsyncContactImage().new AsyncContactImage();
        load.setImageView(new ImageView(activity));
        load.cancel(true);
        idle();
        // Cancelling must not recycle the bitmap of the shared default drawable.
        assertFalse(((BitmapDrawable) activity.getDrawable(R.drawable.img_default)).getBitmap().isRecycled());
    }

    @Test
    public void favouritesListStarredContactsWithTheirDetail() {
        addPhoneBook();
        PhoneActivity activity = openTab(R.id.favorites_button);
        // Only starred contacts are listed, and the first one is shown in the detail without a
        // click.
        assertEquals(Arrays.asList("Alice", "김철수"), rows(activity, R.id.contacts_list_non_click));
        assertEquals("Alice", text(activity, R.id.contacts_name));

        ListView list = (ListView) activity.findViewById(R.id.contacts_list_non_click);
        shadowOf(list).performItemClick(1);
        idle();
        assertEquals("김철수", text(activity, R.id.contacts_name));
        shadowOf((ListView) activity.findViewById(R.id.contacts_detaillist)).performItemClick(0);
        assertEquals("tel:031-222-3333", nextDial(activity).getDataString());
    }

    @Test
    public void sectionButtonsJumpBetweenInitialGroups() {
        addPhoneBook();
        PhoneActivity activity = openTab(R.id.contacts_button);
        ListView list = (ListView) activity.findViewById(R.id.contacts_list_non_click);

        // Groups start at A 0, B 1, ㄱ 3, ㅎ 5 and digits 6. Two presses from 0 reach 3, and a third
        // reaches 5.
        click(activity, R.id.downButton);
        click(activity, R.id.downButton);
        assertEquals(3, list.getSelectedItemPosition());
        click(activity, R.id.downButton);
        assertEquals(5, list.getSelectedItemPosition());
        click(activity, R.id.upButton);
        assertEquals(3, list.getSelectedItemPosition());
    }

    @Test
    public void sectionUpInAPhoneBookOfOneGroupStaysOnIt() {
        addContact(1, "Adam", false, MOBILE, "010-1111-2222");
        addContact(2, "Alice", false, MOBILE, "010-2222-3333");
        PhoneActivity activity = openTab(R.id.contacts_button);

        // Already on the first group, so Up stays at 0.
        click(activity, R.id.upButton);
        assertEquals(0, ((ListView) activity.findViewById(R.id.contacts_list_non_click)).getSelectedItemPosition());
    }

    @Test
    public void aResumedPhoneScreenStillFindsTheLastGroup() {
        addContact(1, "Alice", false, MOBILE, "010-2222-3333");
        addContact(2, "김철수", false, MOBILE, "010-1234-5678");
        addContact(3, "홍길동", false, MOBILE, "010-1234-5678");
        PhoneActivity activity = openTab(R.id.contacts_button);
        // Pausing and resuming twice must not lose the group index. key_korea_18, the last Korean
        // key, still finds 홍길동.
        phone.pause().resume();
        phone.pause().resume();
        idle();

        key(activity, "key_korea_18");
        assertEquals(Arrays.asList("홍길동"), rows(activity, R.id.contacts_list_non_click));
    }

    @Test
    public void cacheListsAContactOnceButEachNumberInTheDialSearchAndLeavesOutDeletedContacts() {
        addPhoneBook();
        ContentValues deleted = new ContentValues();
        deleted.put("deleted", 1);
        // Raw contacts 40 and 50 belong to bob and Bruce.
        resolver.update(ContactsContract.RawContacts.CONTENT_URI, deleted, "_id IN (40, 50)", null);
        PhoneActivity activity = open(new Intent(app, PhoneActivity.class));
        // 홍길동 appears twice here, once per number, but only once in the contacts list below.
        assertEquals(Arrays.asList("Alice", "강감찬", "김철수", "홍길동", "홍길동", "112 Police"),
                rows(activity, R.id.recentlist_nonclick));

        click(activity, R.id.contacts_button);
        assertEquals(Arrays.asList("Alice", "강감찬", "김철수", "홍길동", "112 Police"),
                rows(activity, R.id.contacts_list_non_click));
    }

    @Test
    public void cacheStartedBySplashReadsContactsOnItsThreadAndRefreshesTheDialSearch() throws Exception {
        // Without READ_CONTACTS, starting the cache opens the permission screen.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        ContactCache.getInstance(app).start();
        assertEquals(PermissionInfoActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        addContact(1, "홍길동", false, MOBILE, "010-1234-5678");
        PhoneActivity activity = open(new Intent(app, PhoneActivity.class));
        addContact(2, "Alice", false, MOBILE, "010-2222-3333");
        ContactCache.getInstance(app).start();
        // The cache reads on its own thread, so this polls for up to 100 * 20 ms = 2 s.
        for (int i = 0; i < 100 && rows(activity, R.id.recentlist_nonclick).size() < 2; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(Arrays.asList("Alice", "홍길동"), rows(activity, R.id.recentlist_nonclick));
    }

    @Test
    public void cacheRestartedAfterTheLastContactIsDeletedEmptiesTheDialSearch() throws Exception {
        addContact(1, "홍길동", false, MOBILE, "010-1234-5678");
        PhoneActivity activity = open(new Intent(app, PhoneActivity.class));
        ContentValues deleted = new ContentValues();
        deleted.put("deleted", 1);
        // Raw contact 10 is the only one, contact 1's.
        resolver.update(ContactsContract.RawContacts.CONTENT_URI, deleted, "_id = 10", null);
        ContactCache.getInstance(app).start();
        for (int i = 0; i < 100 && rows(activity, R.id.recentlist_nonclick).size() > 0; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(0, rows(activity, R.id.recentlist_nonclick).size());
    }

    @Test
    public void anEmptyPhoneBookShowsEmptyListsAndNoKeys() {
        PhoneActivity activity = openTab(R.id.contacts_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contacts_empty).getVisibility());
        assertEquals("", enabledKeys(activity, true) + enabledKeys(activity, false));
        assertEquals("연락처 (0)", text(activity, R.id.search_results));

        click(activity, R.id.phone_button);
        assertEquals("검색 결과가 없습니다.", text(activity, R.id.dialing_empty));
        click(activity, R.id.call); // an empty field and no first row: nothing to call
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(activity, R.id.favorites_button);
        assertEquals(0, rows(activity, R.id.contacts_list_non_click).size());
    }
}
