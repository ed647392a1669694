/*
 * Drives a saved-account picker. The list from LoginManager is split: index 0 is the selected
 * account, shown in selectedAccountView and passed to viewManager.setChooseAccount_user, while the
 * ListView shows the rest, so list position p maps to userList index p + 1. refresh redraws the
 * selected account and sizes or hides the dropdown. Tapping a row moves that account to the front.
 * The delete icon stores a position for deleteUser, which runs later after the confirm-delete
 * view.
 */
package com.bravalio.platform.android.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.login.model.XinydUser;

import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("all")
public class AccountAdapter extends BaseAdapter {
    private Activity activity;
    private LoginManager loginManager;
    private ViewManager viewManager;
    private List<XinydUser> userList;
    private TextView selectedAccountView;
    private ImageView expandListImage;
    private ListView listView;

    /**
     * Row position of the last delete tap. deleteUser removes userList index deletePosition + 1,
     * so it must follow a delete tap; otherwise it acts on the default 0, the first listed
     * account.
     */
    private int deletePosition;

    AccountAdapter(Activity activity, LoginManager loginManager, ViewManager viewManager,
                   ListView listView, TextView selectedAccount, ImageView expandListImage) {
        this.activity = activity;
        this.loginManager = loginManager;
        this.viewManager = viewManager;
        this.selectedAccountView = selectedAccount;
        this.expandListImage = expandListImage;
        this.listView = listView;

        // Loads userList here so it is set before getCount or getView run.
        refreshListView();
    }

    private void refresh() {
        // With an empty list the selected-account view keeps its old content; the visibility step
        // below still hides the dropdown.
        if (!userList.isEmpty()) {
            viewManager.setChooseAccount_user(userList.get(0));//选中用户为第一位

            String nickname = "";
            String userTpData = userList.get(0).getUserTpData();
            try {
                // If userTpData is not valid JSON, setText is skipped and the view keeps its
                // previous text; a missing nickname shows as empty.
                JSONObject jsonObject = new JSONObject(userTpData);
                nickname = jsonObject.optString("nickname", "");
                selectedAccountView.setText(nickname);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Drawable drawable;
            String userTpType = userList.get(0).getUserTpType();
            // anonymous, email, fb and google each pick an icon; any other type falls back to
            // account_icon, the same as email.
            switch (userTpType) {
                case "anonymous":
                    drawable = viewManager.getDrawableFromResource("guest_icon");
                    break;
                case "email":
                    drawable = viewManager.getDrawableFromResource("account_icon");
                    break;
                case "fb":
                    drawable = viewManager.getDrawableFromResource("facebook_icon");
                    break;
                case "google":
                    drawable = viewManager.getDrawableFromResource("google_icon");
                    break;
                default:
                    drawable = viewManager.getDrawableFromResource("account_icon");
            }
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set first
            // or the icon does not show.
            drawable.setBounds(0, 0, viewManager.dp2px(80), viewManager.dp2px(80));
            selectedAccountView.setCompoundDrawables(drawable, null, null, null);
        }

        // With one account or none there is nothing to switch to, so the arrow and list are
        // hidden.
        if (userList.size() < 2) {//账号列表只有一个账号
            expandListImage.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            expandListImage.setVisibility(View.VISIBLE);//还有多余账号，显示下拉框
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            // Rows are dp2px(160) tall (see getView). Two accounts leave one row, fitting 160;
            // three leave two rows, 321; four or more cap the list at 380 so it scrolls. The
            // list's own visibility is not changed in this branch.
            if (userList.size() == 2) {
                layoutParams.height = viewManager.dp2px(160);
            } else if (userList.size() == 3) {
                layoutParams.height = viewManager.dp2px(321);
            } else {
                layoutParams.height = viewManager.dp2px(380);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * 列表项点击事件
     *
     * @param accountView
     * @param deleteAccountImage
     */
    private void setListener(TextView accountView, ImageView deleteAccountImage, final int position) {
        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the tapped account to the front. Example: [A, B, C], tap row 1 (C at index
                // 2): add(0, C) gives [C, A, B, C], the old C is now at position + 2 = 3, and
                // removing it leaves [C, A, B]. The previous selection A becomes the first row.
                XinydUser user = userList.get(position + 1);
                viewManager.setChooseAccount_user(user);//选中用户
                listView.setVisibility(View.GONE);//列表还原
                userList.add(0, user);//将该用户item换到第一行

                userList.remove(position + 2);

                String nickname = "";
                String userTpData = userList.get(0).getUserTpData();
                try {
                    JSONObject jsonObject = new JSONObject(userTpData);
                    nickname = jsonObject.optString("nickname", "");
                    selectedAccountView.setText(nickname);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //显示新用户的相应图标
                Drawable drawable;
                switch (userList.get(0).getUserTpType()) {
                    case "anonymous":
                        drawable = viewManager.getDrawableFromResource("guest_icon");
                        break;
                    case "email":
                        drawable = viewManager.getDrawableFromResource("account_icon");
                        break;
                    case "fb":
                        drawable = viewManager.getDrawableFromResource("facebook_icon");
                        break;
                    case "google":
                        drawable = viewManager.getDrawableFromResource("google_icon");
                        break;
                    default:
                        drawable = viewManager.getDrawableFromResource("account_icon");
                }
                drawable.setBounds(0, 0, viewManager.dp2px(80), viewManager.dp2px(80));
                selectedAccountView.setCompoundDrawables(drawable, null, null, null);

                // Rows are redrawn because every entry after the front has shifted.
                notifyDataSetChanged();
            }
        });

        deleteAccountImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is deferred: only the position is stored and the confirm view is shown;
                // deleteUser acts on it later.
                deletePosition = position;
                viewManager.addView(ViewManager.ViewType.CONFIRM_DELETE_ACCOUNT);
            }
        });
    }

    void refreshListView() {
        userList = loginManager.getUserList();
        refresh();
    }

    /**
     * 删除
     */
    void deleteUser() {
        // Deletes through loginManager first, then drops the same entry from userList; refresh
        // then reselects index 0 and resizes or hides the list.
        loginManager.deleteUser(userList.get(deletePosition + 1).getUserID());//删除该账号
        userList.remove(deletePosition + 1);//列表删除数据
        refresh();
    }

    @Override
    public int getCount() {
        // One less than the list size, because index 0 is shown above the list rather than as a
        // row.
        return userList.size() - 1;
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position + 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are built in code the first time and reused afterwards through the ViewHolder kept
        // in the layout's tag.
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            RelativeLayout itemLayout = new RelativeLayout(activity);
            itemLayout.setLayoutParams(new AbsListView.LayoutParams(viewManager.dp2px(860), viewManager.dp2px(160)));

            TextView accountView = new TextView(activity);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            itemLayout.addView(accountView, layoutParams);
            accountView.setTextColor(Color.rgb(49, 49, 49));
            accountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewManager.dp2px(40));
            accountView.setPadding(viewManager.dp2px(40), 0, 0, 0);
            accountView.setIncludeFontPadding(false);

            String userTpData = userList.get(position + 1).getUserTpData();
            try {
                JSONObject jsonObject = new JSONObject(userTpData);
                accountView.setText(jsonObject.optString("nickname", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            accountView.setBackgroundColor(Color.TRANSPARENT);
            accountView.setGravity(Gravity.CENTER_VERTICAL);
            viewHolder.accountView = accountView;

            Drawable drawable;
            String userTpType = userList.get(position + 1).getUserTpType();
            switch (userTpType) {
                case "anonymous":
                    drawable = viewManager.getDrawableFromResource("guest_icon");
                    break;
                case "email":
                    drawable = viewManager.getDrawableFromResource("account_icon");
                    break;
                case "fb":
                    drawable = viewManager.getDrawableFromResource("facebook_icon");
                    break;
                case "google":
                    drawable = viewManager.getDrawableFromResource("google_icon");
                    break;
                default:
                    drawable = viewManager.getDrawableFromResource("account_icon");
            }
            drawable.setBounds(0, 0, viewManager.dp2px(80), viewManager.dp2px(80));
            //使用代码设置drawableLeft
            accountView.setCompoundDrawables(drawable, null, null, null);
            accountView.setCompoundDrawablePadding(viewManager.dp2px(30));

            ImageView deleteAccountImage = new ImageView(activity);
            deleteAccountImage.setPadding(viewManager.dp2px(16), viewManager.dp2px(16), viewManager.dp2px(16), viewManager.dp2px(16));
            deleteAccountImage.setImageDrawable(viewManager.getDrawableFromResource("delete_account_icon"));
            // The delete icon is a 64 square with 16 padding, pinned to the right edge with a 38
            // right margin and centered vertically; the text view fills the whole row behind it.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewManager.dp2px(64), viewManager.dp2px(64));
            params.setMargins(0, 0, viewManager.dp2px(38), 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            viewHolder.deleteAccountImage = deleteAccountImage;
            itemLayout.addView(deleteAccountImage, params);

            itemLayout.setTag(viewHolder);
            setListener(accountView, deleteAccountImage, position);
            return itemLayout;
        } else {
            // A reused row still shows an earlier position's text and icon, so both are reset
            // here; padding and sizes set at creation carry over.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            TextView account = viewHolder.accountView;
            ImageView deleteAccountImage = viewHolder.deleteAccountImage;

            String userTpData = userList.get(position + 1).getUserTpData();
            try {
                JSONObject jsonObject = new JSONObject(userTpData);
                account.setText(jsonObject.optString("nickname", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            Drawable drawable;
            String userTpType = userList.get(position + 1).getUserTpType();
            switch (userTpType) {
                case "anonymous":
                    drawable = viewManager.getDrawableFromResource("guest_icon");
                    break;
                case "email":
                    drawable = viewManager.getDrawableFromResource("account_icon");
                    break;
                case "fb":
                    drawable = viewManager.getDrawableFromResource("facebook_icon");
                    break;
                case "google":
                    drawable = viewManager.getDrawableFromResource("google_icon");
                    break;
                default:
                    drawable = viewManager.getDrawableFromResource("account_icon");
            }
            drawable.setBounds(0, 0, viewManager.dp2px(80), viewManager.dp2px(80));
            //使用代码设置drawableLeft
            account.setCompoundDrawables(drawable, null, null, null);

            // Listeners are rebound on every bind because the old ones captured the position the
            // row was built for; without this a tap would act on the wrong account.
            setListener(account, deleteAccountImage, position);

            return convertView;
        }
    }

    static class ViewHolder {
        TextView accountView;
        ImageView deleteAccountImage;
    }
}
