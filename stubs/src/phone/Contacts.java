package phone;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the phone's contacts (the contacts provider under the authority
 * com.android.contacts) and its SIM card. The contacts come from stubs/data/contacts.txt, one a
 * line: "name | numbers | mail addresses", several numbers or addresses separated by commas. The
 * provider answers the contacts, phone numbers and mail addresses tables by SQL over an in-memory
 * database. The SIM starts ready; ":sim absent" and ":sim ready" switch it.
 */
public class Contacts extends ReadOnlyProvider {

    static final String FILE = "stubs/data/contacts.txt";
    public static void install(Device device) {
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        TelephonyManager telephony = device.app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        device.commands.put(":sim", arg -> shadowOf(telephony).setSimState(arg.trim().equals("absent")
                ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY));
    }

    @Override
    public boolean onCreate() {
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER)");
        db.execSQL("CREATE TABLE phones (contact_id INTEGER, data1 TEXT)");
        db.execSQL("CREATE TABLE emails (contact_id INTEGER, data1 TEXT)");
        try {
            for (String line : Files.readAllLines(Paths.get(FILE))) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Padded so that a line without numbers or addresses still has three fields.
                String[] fields = (line + "| |").split("\\|");
                ContentValues contact = new ContentValues();
                contact.put("display_name", fields[0].trim());
                contact.put("has_phone_number", fields[1].trim().isEmpty() ? 0 : 1);
                long id = db.insert("contacts", null, contact);
                add("phones", id, fields[1]);
                add("emails", id, fields[2]);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + FILE, e);
        }
        return true;
    }

    void add(String table, long id, String values) {
        for (String value : values.split(",")) {
            if (!value.trim().isEmpty()) {
                ContentValues row = new ContentValues();
                row.put("contact_id", id);
                row.put("data1", value.trim());
                db.insert(table, null, row);
            }
        }
    }

    /** content://com.android.contacts/contacts, .../data/phones and .../data/emails. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }
}
