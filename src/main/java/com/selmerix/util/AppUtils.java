/*
 * Collects static helpers that the app's screens call: they launch its activities and system
 * intents with the extras those screens read, build status and summary text for messages and
 * contacts, check the app's signing certificate, and play the new-message sound or vibration. Its
 * only state is static: one lazily created AsyncPlayer and the time of the last throttled
 * notification. buildContactText feeds both getContactsInfo and sendContactInfo, and encodeId
 * supplies the short identifier that shareMyCard adds to its text.
 */
package com.selmerix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.AppDataLoader;
import com.selmerix.data.BaseMessage;
import com.selmerix.data.Contact;
import com.selmerix.data.ContactInfo;
import com.selmerix.data.ContactLoader;
import com.selmerix.data.FlaggedContact;
import com.selmerix.data.PhoneEntry;
import com.selmerix.data.PrefKey;
import com.selmerix.device.DeviceInfo;
import com.selmerix.request.RequestEngine;
import com.selmerix.ui.ContactDetailActivity;
import com.selmerix.ui.SearchSmsActivity;
import com.selmerix.ui.SettingActivity;
import com.selmerix.ui.UpdateActivity;
import com.selmerix.ui.ContactListActivity;
import com.selmerix.ui.ContactPickActivity;
import com.selmerix.ui.activity.ContactEditActivity;
import com.selmerix.ui.activity.LogDetailActivity;
import com.selmerix.ui.activity.MessageActivity;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.model.FileTransferItem;
import com.selmerix.yms.model.UriFileInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

public final class AppUtils {
    private static AsyncPlayer player = null;
    private static long lastSoundTime = 0;

    /**
     * Maps codes 7 to 11 onto 0 to 4 and 13 to 16 onto 6 to 9; every other code, 12 included,
     * lands on 5.
     */
    public static final int toSlotIndex(int transport) {
        switch (transport) {
            case 7:
                return 0;
            case 8:
                return 1;
            case 9:
                return 2;
            case 10:
                return 3;
            case 11:
                return 4;
            case 13:
                return 6;
            case 14:
                return 7;
            case 15:
                return 8;
            case 16:
                return 9;
            default:
                return 5;
        }
    }

    public static final String getMessageStatusText(Context context, BaseMessage message) {
        // The formatted date is the text for every box type not listed below.
        String timeForSms = TimeFormatter.formatDate(context, TimeFormatter.toDate(message.getDate()));
        String text = timeForSms;
        switch (message.getBoxType()) {
            case 4:
                text = context.getString(R.string.message_sending);
                if (message.getTransport() == 3 || message.getTransport() == 4) {
                    // Transports 3 and 4 must be FileTransferItem messages for this cast; the
                    // result reads like "45% " followed by the sending text.
                    text = ((FileTransferItem) message).getProgress() + "%" + " " + text;
                    return text;
                }
                return text;
            case 5:
                text = context.getString(R.string.message_send_failed);
                return text;
            case 6:
                // This box type shows the sending text with no progress figure, even for file
                // transfers.
                text = context.getString(R.string.message_sending);
                return text;
            case 10:
                text = context.getString(R.string.yms_downding);
                if (message.getTransport() == 3 || message.getTransport() == 4) {
                    text = ((FileTransferItem) message).getProgress() + "%" + " " + text;
                    return text;
                }
                return text;
            default:
                return text;
        }
    }

    public static final String getDeleteConfirmText(Context context, ContactLoader contact) {
        String messageInfo;
        ArrayList<String> names = contact.getAddresses();
        // Above three addresses only the first three are named: for five names a to e the text
        // gets " a;b;c" (trailing ";" cut) and the count 5.
        if (names.size() > 3) {
            String info = context.getString(R.string.message_delete_cvsn_more_prpt);
            String contactnames = " ";
            for (int i = 0; i < 3; i++) {
                contactnames = (contactnames + names.get(i)) + ";";
            }
            messageInfo = String.format(info, new Object[]{contactnames.substring(0, contactnames.length() - 1), Integer.valueOf(names.size())});
        } else {
            messageInfo = String.format(context.getString(R.string.message_delete_cvsn_prpt), new Object[]{" " + contact.getDisplayNames() + " "});
        }
        return messageInfo;
    }

    public static final String getRecipientsSummary(Context context, ContactLoader recipient, int width, Paint paint) {
        // The width argument goes through BitmapUtils.toPixels before it is compared with Paint
        // measurements.
        int maxWidth = BitmapUtils.toPixels(context, width);
        ArrayList<String> names = recipient.getAddresses();
        if (names.size() <= 1) {
            return recipient.getDisplayNames();
        }
        if (((double) paint.measureText(recipient.getDisplayNames())) < ((double) maxWidth)) {
            return recipient.getDisplayNames();
        }
        String summary = String.format(context.getString(R.string.new_message_recerver_fmt), new Object[]{Integer.valueOf(names.size())});
        // The space left for names is the converted width minus the drawn width of the "N
        // recipients" suffix.
        int maxWidth2 = maxWidth - ((int) paint.measureText(summary));
        String contactnames = "";
        for (int i = 0; i < names.size(); i++) {
            String temp = (contactnames + (i == 0 ? "" : ";")) + ((String) names.get(i));
            if (((double) paint.measureText(temp)) > ((double) maxWidth2)) {
                // If even the first name is too wide, its first five characters plus "... " are
                // kept; otherwise the names that fit so far are shown before the suffix.
                return i == 0 ? temp.substring(0, Math.min(5, temp.length())) + "... " + summary : contactnames + " " + summary;
            } else {
                contactnames = temp;
            }
        }
        // Reached only when every joined name fits in the reduced width; the result is then empty.
        return "";
    }

    public static final String getContactsInfo(Context context, long[] contactid) {
        String contactsInfo = "";
        // Each contact's text is followed by a blank line except the last; an empty id array gives
        // "".
        for (int i = 0; i < contactid.length; i++) {
            contactsInfo = contactsInfo + buildContactText(context, contactid[i]);
            if (i != contactid.length - 1) {
                contactsInfo = contactsInfo + "\n\n";
            }
        }
        return contactsInfo;
    }

    public static void updateMediaUri(int transport, Uri uri) {
        if (uri != null) {
            // A null uri sends nothing; otherwise YmsClient receives the code and uri as an upload
            // request.
            YmsClient.getInstance().createUploadRequest(transport, uri);
        }
    }

    public static final void openSearch(Context context) {
        // Opens the search screen with the input method shown.
        openSearchSms(context, true);
    }

    public static final void openContactDetail(Context context, long id) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    public static final void openMessageForSms(Context context, long threadid, long smsid) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("thread_id", threadid);
        intent.putExtra("sms_id", String.valueOf(smsid));
        context.startActivity(intent);
    }

    public static final void showFeedbackDialog(Context context, RequestEngine engine) {
        View customView = LayoutInflater.from(context).inflate(R.layout.feedback_dialog, null);
        new AlertDialog.Builder(context).setTitle(R.string.feedback_text).
                setView(customView).setPositiveButton(R.string.ok, new FeedbackSubmitListener(customView, context, engine)).create().show();
    }

    public static final void openContact(Context context, Contact contact) {
        // Contacts with id 0 go to the log detail screen by name; a FlaggedContact opens the
        // contact list filtered by its id as group_id, and any other contact opens its detail
        // screen.
        if (contact.getId() != 0) {
            if (contact instanceof FlaggedContact) {
                Intent intent = new Intent(context, ContactListActivity.class);
                intent.putExtra("group_id", contact.getId());
                context.startActivity(intent);
                return;
            }
            openContactDetail(context, contact.getId());
            return;
        }
        Intent intent = new Intent(context, LogDetailActivity.class);
        intent.putExtra("name", contact.getName());
        context.startActivity(intent);
    }

    public static final void insertContact(Context context, String numbers) {
        // The system insert-or-edit screen lets the user add the number to a new or an existing
        // contact.
        Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
        intent.setType("vnd.android.cursor.item/contact");
        intent.putExtra("phone", numbers);
        context.startActivity(intent);
    }

    /** Offers a new contact or an existing one; the one picked returns to request 29 in "sel". */
    public static final void addNewContact(final Activity activity, final String number) {
        CommonUtils.showListDialog(activity, R.string.cmenu_log_add_contact, R.array.add_contact_choice,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 of the choice list creates a contact; any other item opens the
                        // single-choice picker.
                        if (which == 0) {
                            insertContact(activity, number);
                        } else {
                            Intent intent = new Intent(activity, ContactPickActivity.class);
                            intent.setAction(Intent.ACTION_PICK);
                            intent.putExtra("single_selection", true);
                            activity.startActivityForResult(intent, 29);
                        }
                    }
                });
    }

    public static final void sendSms(Context context, String smsbody, String numbers) {
        // With an empty numbers string the uri is just "smsto:", so the messaging app opens with
        // no recipient.
        Uri uri = Uri.parse("smsto:" + numbers);
        Intent it = new Intent("android.intent.action.SENDTO", uri);
        if (!TextUtils.isEmpty(smsbody))
            it.putExtra("sms_body", smsbody);
        context.startActivity(it);
    }

    public static final void openSearchSms(Context context, boolean needOpenIme) {
        Intent intent = new Intent(context, SearchSmsActivity.class);
        intent.putExtra("open_ime", needOpenIme);
        context.startActivity(intent);
    }

    public static void applyUri(String nickname, Uri uri) {
        if (uri != null) {
            // The YMS contact is found by nickname, and the request is made with that contact's
            // phone.
            com.selmerix.yms.model.ContactInfo contactInfo = YmsClient.getInstance().getContactInfoByName(nickname);
            YmsClient.getInstance().createContactRequest(contactInfo.getPhone(), uri);
        }
    }

    public static void applyUri(int groupId, Uri uri) {
        // The group id goes through updateMediaUri as its first argument.
        updateMediaUri(groupId, uri);
    }

    public static final boolean checkSignature(Activity activity) {
        String tag = "check sign" + String.valueOf(activity.getClass());
        try {
            PackageManager manager = activity.getPackageManager();
            // GET_SIGNATURES supplies the signing certificates; only the first one is hashed.
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures.length > 0) {
                MessageDigest dig = MessageDigest.getInstance("MD5");
                dig.update(info.signatures[0].toByteArray());
                byte[] hash = dig.digest();
                // expected value of the last 8 digest bytes, lowest byte first
                long hashvalue = -4904829735607970931L;
                // Digest bytes 15 down to 8 are compared with the constant's bytes from the lowest
                // up, shifting it right by 8 after each match; the 255 mask makes the
                // sign-extending shift harmless.
                for (int i = 15; i > 7; i--) {
                    if ((hashvalue & 255) != (((long) hash[i]) & 255)) {
                        byte[] rawSignature = info.signatures[0].toByteArray();
                        ByteArrayInputStream inputStream = new ByteArrayInputStream(rawSignature);
                        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                        X509Certificate cert = (X509Certificate) certFactory.generateCertificate(inputStream);
                        String errpub = cert.getSubjectX500Principal().toString();
                        // On the first differing byte the certificate's subject name is sent as an
                        // "[Error]" feedback report before the warning is shown.
                        new RequestEngine(activity, true).submitFeedbackRetry("[Error]", errpub);
                        inputStream.close();

                        String warning = activity.getString(R.string.check_warning);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // The dialog cannot be cancelled, so the user must press the go-to button
                        // or the exit button.
                        builder.setTitle(R.string.check_title).setMessage(warning).setPositiveButton(R.string.check_goto, new OpenWebsiteListener(activity)).setNegativeButton(R.string.check_exit, new FinishActivityListener(activity)).setCancelable(false).show();
                        return false;
                    }
                    hashvalue >>= 8;
                }
            }
        } catch (Exception e) {
            // Any failure while reading or hashing closes the activity, yet the method still
            // returns true, as it does when no signatures exist.
            activity.finish();
        }
        return true;
    }

    public static final void addContact(Context context) {
        Intent intent = new Intent("android.intent.action.INSERT", Contacts.CONTENT_URI);
        context.startActivity(intent);
    }


    public static final void openMyCard(Context context, long id) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("mycard", true);
        context.startActivity(intent);
    }

    public static final void editContact(Context context, Contact contact) {
        long contactId = contact.getId();
        // A pending contact is edited through the user's own card id rather than its own id.
        if (contact.isPending()) {
            contactId = AppDataLoader.getInstance(context).getMyCardId();
        }
        Intent intent = new Intent("android.intent.action.EDIT", ContentUris.withAppendedId(RawContacts.CONTENT_URI, contactId));
        // the editor reads the contact's id from this extra
        intent.putExtra("id", contactId);
        context.startActivity(intent);
    }

    public static final void openSettings(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    public static final void openContactDetailById(Context context, long contactid) {
        openContactDetail(context, contactid);
    }

    /** Opens the contact's editor with the number added as a new phone. */
    public static final void addNumberToContact(Context context, long contactid, String number) {
        Intent intent = new Intent(context, ContactEditActivity.class);
        intent.putExtra("id", contactid);
        intent.putExtra("num", number);
        context.startActivity(intent);
    }

    /** A file YMS sends: a readable image, video or audio file. */
    public static final boolean isSupportedFile(Context context, Uri uri) {
        try {
            // Any exception, such as an unreadable uri, counts as unsupported.
            return new UriFileInfo(context, uri).getType() != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static final void shareMyCard(Context context) {
        String shareLink = context.getResources().getString(R.string.share_text);
        Contact myCard = AppDataLoader.getInstance(context).getMyCard();
        String displayName = myCard.getName();
        // A card without a name of its own is shown as "my card" and shared as "me".
        if (TextUtils.isEmpty(displayName) || displayName.equals(context.getString(R.string.contact_mycard))) {
            displayName = context.getString(R.string.me);
        }
        // The share text is filled with the display name and the code from encodeId, which is
        // empty when the device id cannot be encoded.
        String text = String.format(shareLink, new Object[]{displayName, encodeId(context)});
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    public static final void openMessage(Context context, long threadId) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("thread_id", threadId);
        context.startActivity(intent);
    }

    public static final void openUpdate(Context context) {
        context.startActivity(new Intent(context, UpdateActivity.class));
    }

    public static final void sendContactInfo(Context context, long contactid) {
        String contactInfo = buildContactText(context, contactid);
        // An empty text, as for a contact that cannot be found, sends nothing; the message opens
        // with no recipient.
        if (contactInfo.length() > 0) {
            sendSms(context, contactInfo, "");
        }
    }

    private static String buildContactText(Context context, long contactid) {
        String name = "";
        Contact contact = ContactRepository.getInstance(context).getContact(contactid);
        // A missing contact gives "", and a contact without details gives only the name line.
        if (contact == null) {
            return "";
        }
        name = context.getResources().getString(R.string.contact_name) + ": " + contact.getName() + "\n";
        ContactInfo contactInfo = ContactRepository.getInstance(context).loadContactDetail(contactid);
        if (contactInfo == null) {
            return name;
        }
        ArrayList<PhoneEntry> numberCursor = contactInfo.phoneList();
        String separator = "";
        for (int i = 0; i < numberCursor.size(); i++) {
            // the ringtone (sort key 21) is no part of the card
            if (numberCursor.get(i).getSortKey() == 21) {
                continue;
            }
            // Every entry becomes "label: number", each on its own line after the first, giving
            // for example "Name: Ann\nMobile: 123\nWork: 456" when the name string is "Name".
            name = (((name + separator + ((PhoneEntry) numberCursor.get(i)).getDisplayText()) + ": ") + ((PhoneEntry) numberCursor.get(i)).getNumber());
            separator = "\n";
        }
        return name;
    }

    public static final void showAbout(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The about text's placeholder is filled with the version_type string.
        builder.setMessage(String.format(context.getResources().getString(R.string.about_text), new Object[]{context.getResources().getString(R.string.version_type)}));
        builder.setTitle(R.string.about);
        builder.show();
    }

    public static void notifyThrottled(Context context) {
        // At most one sound every 10 seconds: lastSoundTime starts at 0, so the first call always
        // plays, and a call 4 seconds after it is dropped.
        long now = System.currentTimeMillis();
        if (now - lastSoundTime > 10000) {
            lastSoundTime = now;
            playNotification(context);
        }
    }

    public static void playNotification(Context context) {
        String ringtone =
                AccountPrefs.getString(context, PrefKey.SMS_NOTIFY_SOUND_FILE, "");
        boolean vibrate =
                AccountPrefs.getBoolean(context, PrefKey.SHOW_NEW_SMS_DLG_VIBERATE, false);
        // The "SILENCE" ringtone turns sound off even when the sound setting is on.
        boolean notifyAudio = !ringtone.equals("SILENCE")
                && AccountPrefs.getBoolean(context, PrefKey.SHOW_NEW_SMS_DLG_SOUND, false);

        // When the call state is not idle, sound is swapped for vibration.
        if (notifyAudio && ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            notifyAudio = false;
            vibrate = true;
        }
        if (notifyAudio) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // At zero notification volume the sound is dropped, and vibration is used only if the
            // system says notifications should vibrate.
            if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0) {
                if (audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION)) {
                    notifyAudio = false;
                    vibrate = true;
                } else {
                    notifyAudio = false;
                }
            }
        }
        if (notifyAudio) {
            // An empty ringtone setting falls back to the default notification sound.
            Uri ringtoneUri = !TextUtils.isEmpty(ringtone) ? Uri.parse(ringtone) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // One AsyncPlayer is shared by all calls and created on first use.
            if (player == null) {
                player = new AsyncPlayer("Examplesoft");
                player.setUsesWakeLock(context);
            }
            // The caller's binder identity is cleared for the play call and restored in finally,
            // even when play throws.
            long token = Binder.clearCallingIdentity();
            try {
                // Stopping first ends any sound still playing from an earlier notification.
                player.stop();
                player.play(context, ringtoneUri, false, AudioManager.STREAM_NOTIFICATION);
            } finally {
                Binder.restoreCallingIdentity(token);
            }
        }
        if (vibrate) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 255, 255, 255}, -1);
        }
    }

    public static String getThumbDir(Context context) {
        String dir = null;
        // When external storage is not mounted the result is null and no folder is made.
        if (Environment.getExternalStorageState().equals("mounted")) {
            File sdDir = Environment.getExternalStorageDirectory();
            // With a context the path ends in the account's full phone and "/"; without one it
            // stops at "files/".
            dir = sdDir.toString() + "/examplesoft/files/" + (context == null ? "" : AccountPrefs.getFullPhone(context, "0") + "/");
            // The "thumb" subfolder is created if missing, but the returned path is its parent,
            // ending in "/".
            File file = new File(dir + "thumb" + "/");
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return dir;
    }

    private static String encodeId(Context context) {
        String result = "";
        try {
            StringBuilder buf = new StringBuilder();
            long indentifier = Long.valueOf(DeviceInfo.getDeviceId(context)).longValue();
            byte[] alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-|".getBytes();
            // Writes the device id in base 64, least significant digit first: 100 gives 'A' (100 %
            // 64 = 36) then '1', so "A1"; 0 gives "0".
            do {
                buf.append((char) alphabet[(int) (indentifier % 64)]);
                indentifier /= 64;
            } while (indentifier != 0);
            result = buf.toString();
        } catch (Exception e) {
            e.toString();
        }
        return result;
    }
}
