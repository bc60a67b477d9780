/*
 * Shows and edits the settings of one group, looked up by the integer id passed in the launching
 * intent. refresh fetches the group, keeps only members not marked removed, and rebuilds the
 * setting rows through buildItems. It then recolours the name, master and member rows using label
 * and value fields that buildItems filled in. onClick maps each row id to an action: rename,
 * master transfer through a member picker, nickname, member list, notification mode dialog or
 * quit. A broadcast receiver is registered only between onResume and onPause, and onActivityResult
 * applies the picked member as the new master.
 */
package com.selmerix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.util.DialogUtils;
import com.selmerix.util.GroupUtils;
import com.selmerix.yms.ExchangeManager;
import com.selmerix.yms.model.YmsGroup;
import com.selmerix.yms.model.YmsGroupMember;

import java.util.ArrayList;
import java.util.List;

public class YmsGroupSettingActivity extends BaseSettingActivity implements View.OnClickListener
{
    int                     groupId;
    YmsGroup                group;
    /**
     * Members of the current group that are not marked removed. refresh fills this list before
     * rebuilding the rows, so the master lookup in buildItems searches it.
     */
    private List<YmsGroupMember>  members                 = new ArrayList<YmsGroupMember>();
    private GroupUpdateReceiver   updateReceiver          = new GroupUpdateReceiver(this);
    /**
     * Label and value strings for the name, master and member rows. buildItems assigns them and
     * bindItem reads them to colour the two parts separately.
     */
    private String          nameLabel             = "";
    private String          groupName             = "";
    private String          masterLabel           = "";
    private String          masterName            = "";
    private String          memberLabel           = "";
    private String          memberCount           = "";
    /**
     * Set from group.isMaster() in buildItems; refresh uses it to restyle the first two rows for
     * non-owners.
     */
    private boolean         isOwner               = false;
    /**
     * Raw mode read from the group when the notification dialog opens; the dialog maps it to a
     * list position.
     */
    int                     notificationMode      = 0;
    /** Index of the checked entry in the notification dialog */
    private int             selectedChoice;

    ExchangeManager         manager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(R.string.yms_setting_title);

        // Defaults to -1 when the extra is missing; refresh then looks up that id like any other.
        groupId = getIntent().getIntExtra("yms_group_id", -1);

        manager = ExchangeManager.getInstance();
        refresh();
    }

    /** Refresh items data and views */
    final void refresh()
    {
        // A missing group closes the screen unless GroupUtils reports an update in progress.
        // During an update, the previously loaded group, if there is one, is shown again instead.
        YmsGroup group_ = ExchangeManager.getGroup(groupId);
        if (group_ == null)
        {
			if (!GroupUtils.isUpdating()) {
				finish();
				String message = "FINISH: " + this + " : line 78";
				return;
			}
        } else
            group = group_;

        // The group is null here only when no group was ever loaded, for example when the lookup
        // fails during an update on the first call from onCreate.
        if (this.group == null)
            finish();
        else
        {
            // Removed members are dropped here so the master lookup in buildItems only sees
            // current members.
            ArrayList<YmsGroupMember> members = this.group.getMembers(this, true);
            this.members.clear();
            for (YmsGroupMember mem : members)
                if (!mem.isRemoved())
                    this.members.add(mem);

            setTitle(R.string.menu_yms_group_opt);
            rebuildItems();
            // The indices 0, 1 and 3 are the same numbers buildItems uses as ids for the name,
            // master and member rows.
            bindItem(0, nameLabel, groupName);
            bindItem(1, masterLabel, masterName);
            bindItem(3, memberLabel, memberCount);

            if (!isOwner)
            {
                getItemView(0).setBackgroundDrawable(ThemeManager.getInstance().getDrawable(84));
                getItemView(1).setBackgroundDrawable(ThemeManager.getInstance().getDrawable(85));
            }
        }
    }

    /**
     * Rewrites the row's setting_name text as the label followed by the value, each in its own
     * theme colour. It does nothing when the row view or its title view is absent. Both strings
     * must be non-null, since their lengths bound the spans.
     */
    private void bindItem(int index, String label, String value)
    {
        View view = getItemView(index);
        View titleView = view == null ? null : view.findViewById(R.id.setting_name);
        if (titleView != null)
        {
            SpannableStringBuilder name = new SpannableStringBuilder(label);
            name.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().getColor(5)), 0, label.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString grade = new SpannableString(value);
            grade.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().getColor(3)), 0, value.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) titleView).setText(name.append(grade));
        }
    }

    protected void onResume()
    {
        super.onResume();
        // Registered here and unregistered in onPause, so group update broadcasts reach this
        // screen only while it is in the foreground. refresh also reloads data that changed while
        // the screen was paused.
        registerReceiver(updateReceiver, new IntentFilter("com.selmerix.group.update"));
        refresh();

    }

    protected void onPause()
    {
        super.onPause();
        unregisterReceiver(updateReceiver);
    }

    @Override
    public final ArrayList<SettingItem> buildItems()
    {
        // Requires group to be non-null; refresh only reaches the rebuild after it has a group.
        isOwner = group.isMaster();

        ArrayList<SettingItem> settings = new ArrayList<SettingItem>();

        settings.add(new SettingItem());

        nameLabel = getString(R.string.yms_group_setting_name) + ": ";
        groupName = group.getName();
        // Owners get MORE rows for name and master because only owners can act on those rows in
        // onClick.
        ItemType groupType = isOwner ? ItemType.MORE : ItemType.NORMAL;
        settings.add(new SettingItem(nameLabel + groupName, 0, groupType));

        masterLabel = getString(R.string.yms_group_setting_master) + ": ";
        if (isOwner)
            masterName = getString(R.string.me);
        else
        {
            // If no current member has the master id, masterName keeps its previous value, which
            // starts out empty. With several matches, the last one wins. The name is the first two
            // display parts joined with no separator, so at least two parts must be returned.
            for (YmsGroupMember member : members)
                if (member.getCid().equals(group.getMasterId()))
                {
                    ArrayList<String> strs = YmsGroup.getDisplayNameParts(this, member);
                    masterName = strs.get(0) + strs.get(1);
                }
        }
        ItemType masterType = isOwner ? ItemType.MORE : ItemType.NORMAL;
        settings.add(new SettingItem(masterLabel + masterName, 1, masterType));

        // Counted by the group itself rather than taken from the filtered members list.
        memberCount = String.format(getString(R.string.yms_group_memeber_count_fmt), group.getMemberCount());
        memberLabel = getString(R.string.yms_group_setting_member) + ": ";
        settings.add(new SettingItem(memberLabel + memberCount, 3, ItemType.MORE));

        // ----- item separator -----
        settings.add(new SettingItem());

        // ----- notification -----
        String notificationTitle = getString(R.string.yms_setting_group_notification);
        SettingItem notificationItem = new SettingItem(notificationTitle, 6, ItemType.MORE);
        int nMode = group.getNotificationMode();
        // Mode 0 shows receive, 1 receive without notification, 3 silent, and any other value,
        // such as 2, shows block. This matches the order the dialog in onClick uses.
        notificationItem.summary = nMode == 0 ? getString(R.string.yms_setting_receive) : nMode == 1 ? getString(R.string.yms_setting_receive_no_notification)
                : nMode == 3 ? getString(R.string.yms_setting_silent) : getString(R.string.yms_setting_block);
        settings.add(notificationItem);

        // ----- nick name -----
        String nickTitle = getString(R.string.yms_group_setting_nick);
        SettingItem nicknameItem = new SettingItem(nickTitle, 2, ItemType.MORE);
        // An empty nickname shows a hint in its place.
        nicknameItem.summary = group.getNickname().length() > 0 ? group.getNickname() : getString(R.string.no_yms_group_nickname_hint);
        settings.add(nicknameItem);

        // ----- item separator -----
        settings.add(new SettingItem());

        // ----- quit -----
        settings.add(new SettingItem(getString(R.string.menu_yms_group_quit), 7, ItemType.NORMAL));

        return settings;
    }

    @Override
    public void onClick(View v)
    {
        // Each clickable row carries its SettingItem as the view tag; ids with no case do nothing.
        SettingItem item = (SettingItem) v.getTag();
        switch (item.id)
        {
            case 0:
                // Renaming, and picking a new master in case 1, act only when this account is the
                // master.
                if (group.isMaster())
                    DialogUtils.showEditDialog(this, R.string.menu_yms_group_change_group_name,
                            group.getName(), new GroupNameListener(this));
                break;
            case 1:
                if (group.isMaster())
                {
                    Intent intent = new Intent(this, YmsGroupMemberActivity.class);
                    intent.putExtra("yms_group_id", groupId);
                    intent.setAction(Intent.ACTION_PICK);
                    // Request code 103 sends the picked member back to onActivityResult, which
                    // makes that member the new master.
                    startActivityForResult(intent, 103);
                }
                break;
            case 2: // nick name
                GroupUtils.editNickname(this, group);
                break;
            case 3:
            {
                Intent intent = new Intent(this, YmsGroupMemberActivity.class);
                intent.putExtra("yms_group_id", groupId);
                startActivity(intent);
                break;
            }
            case 6: // notification
            {
				notificationMode = group.getNotificationMode();
				String[] items = new String[] { getString(R.string.yms_setting_receive),
						getString(R.string.yms_setting_receive_no_notification),
						getString(R.string.yms_setting_silent), getString(R.string.yms_setting_block) };
				// Dialog position i stands for mode modes[i], so the last two positions are
				// swapped relative to the modes: mode 3 is position 2 and mode 2 is position 3.
				// For example, a stored mode of 3 preselects position 2, silent, and an unknown
				// mode falls back to position 0.
				int[] modes = new int[] { 0, 1, 3, 2 };
				selectedChoice = 0;
				for (int i = 0; i < modes.length; i++) {
					if (notificationMode == modes[i]) {
						selectedChoice = i;
						break;
					}
				}
				// NotifyChoiceListener gets the modes array together with the position list.
				// Cancel has no listener and just closes the dialog.
				new AlertDialog.Builder(this).setTitle(R.string.yms_setting_group_notification)
						.setSingleChoiceItems(items, selectedChoice, new NotifyChoiceListener(this, modes))
						.setPositiveButton(R.string.ok, new NotifyOkListener(this))
						.setNegativeButton(R.string.cancel, null).show();
				break;
            }
            case 7:
                GroupUtils.quitGroup(this, group);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results are applied to the group that is loaded when the result arrives; results other
        // than OK are ignored.
        YmsGroup group_ = group;
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case 104: // Hand the master role to the picked member, then quit
                {
                    // An empty or missing yms_cid leaves the group unchanged and keeps the screen
                    // open.
                    String newMasterCID = data.getStringExtra("yms_cid");
                    if (!TextUtils.isEmpty(newMasterCID))
                    {
                        // The transfer is requested first, then the quit, and then this screen
                        // closes.
                        ExchangeManager.getInstance().transferMaster(group_.getGroupCid(), newMasterCID);
                        GroupUtils.quitGroup(this, group_);
                        finish();
                    }
                    break;
                }
                case 103: // Hand the master role to the picked member
                {
                    // Only the master role changes here; the screen stays open.
                    String newMemberCID = data.getStringExtra("yms_cid");
                    if (!TextUtils.isEmpty(newMemberCID))
                    {
                        ExchangeManager.getInstance().transferMaster(group_.getGroupCid(), newMemberCID);
                    }
                    break;
                }
            }
        }
    }
}
