/*
 * Shows a paged, searchable list of users fetched from the server, with a delete and an edit
 * action on each row. getUser starts over at page 0 with the current search text, onScroll asks
 * for the next page once the last row is visible, process calls the API manager, and onResponse
 * replaces or extends userResponseList, which UserListAdaptor draws. The loading, pn and
 * refreshQueued fields coordinate this: a reload asked for while a next-page request is pending
 * waits until that response arrives. A delete stores the user under key 1 of valueMap before
 * process(1), and a successful delete reloads page 0.
 */
package com.cyrobex.track.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.model.Pagination;
import com.cyrobex.track.model.UserResponse;
import com.cyrobex.track.request.CustUserListRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The ValidFragment lint check is suppressed because the class also has a constructor with an
 * argument; the no-argument constructor together with the saved arguments is what a rebuilt
 * fragment uses.
 */
@SuppressLint("ValidFragment")
public class UserListFragment extends GenericFragment implements APICallBack, AbsListView.OnScrollListener {

    private View error_layout;
    private TextView error_message;
    private ListView lv_User;
    private ProgressBar progressBar;
    private UserListAdaptor userListAdaptor;
    /**
     * Zero-based number of the last page requested; page 0 replaces the list and higher pages
     * append to it.
     */
    private int pn = 0;
    /**
     * Page size sent with every list request, so each page asks for 20 users.
     */
    private int total = 20;
    /**
     * True from process until onResponse. onScroll asks for no page while it holds, and getUser
     * queues a reload if it holds past page 0. It starts true, so scrolling cannot page before the
     * first response.
     */
    private boolean loading = true;
    /**
     * Taken from the response's isHm flag; onScroll pages only while it is true.
     */
    private boolean hasNext = false;
    /**
     * Set when getUser is called during a next-page request; the next list response is then
     * discarded and page 0 is reloaded instead.
     */
    private boolean refreshQueued = false;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * True only for swipe refreshes, where it suppresses the enter animation on the page-0
     * response.
     */
    private boolean isFromPullToRefresh;
    /**
     * Holds this fragment once init has run, and is passed as the scroll listener and the API
     * callback below.
     */
    private UserListFragment instance;
    private List<UserResponse> userResponseList = new ArrayList<UserResponse>();
    private EditText et_ast_gr_search;
    /**
     * Live text of the search box, copied on each change; it reaches the server only when getUser
     * copies it into activeQuery.
     */
    private String searchQuery = null;
    /**
     * The query that page 0 was loaded with; later pages send it too, whatever the box holds now.
     */
    private String activeQuery = null;
    private RelativeLayout rl_search;
    private CustUserListRequest custUserListRequest;
    /**
     * When null the list shows the current account's users with search and delete; when set, rows
     * show name and role title, delete is hidden and process gets code 2.
     */
    private String empCustId = null;

    /**
     * getUser hides this panel again before each reload.
     */
    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    /**
     * Builds a fresh request object for the given page with page size total; the third Pagination
     * argument is always 0 here.
     */
    private void updatePagination(int pageNumber) {
        custUserListRequest = new CustUserListRequest();
        Pagination pagination = new Pagination(total, pageNumber, 0);
        custUserListRequest.setPagination(pagination);
    }

    @Override
    public void buildViews() {

        rl_search = (RelativeLayout) findViewById(R.id.rl_search);

        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary,
                TrackApplication.background);

        error_layout = (View) findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);

        error_message.setTextColor(TrackApplication.primary);
        progressBar = (ProgressBar) findViewById(R.id.user_progressbar);


        lv_User = (ListView) findViewById(R.id.lv_user);
        userListAdaptor = new UserListAdaptor();

        lv_User.setAdapter(userListAdaptor);
        userListAdaptor.notifyDataSetChanged();
        lv_User.setOnScrollListener(instance);

        et_ast_gr_search = (EditText) findViewById(R.id.et_ast_gr_search);

        final ImageView searchButton = (ImageView) findViewById(R.id.search);

        final ImageView resetButton = (ImageView) findViewById(R.id.reset);

        et_ast_gr_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // Does nothing; taps are handled by the click listener each row gets in getView.
        lv_User.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {


            }
        });

        // Marks the reload as a swipe so onResponse skips the enter animation.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                isFromPullToRefresh = true;
                getUser();
            }
        });

        // Only records the text; typing alone never sends a request.
        et_ast_gr_search.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchQuery = s.toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Clearing the box fires the TextWatcher with an empty string, so searchQuery is then set
        // to null explicitly before the unfiltered reload.
        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                et_ast_gr_search.setText("");
                searchQuery = null;
                getUser();
                resetButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
            }
        });

        // On the keyboard search key: reload with the typed text, show the reset icon only if that
        // text is non-empty, hide the keyboard, and return true to consume the key; other actions
        // return false.
        et_ast_gr_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getUser();
                    if (searchQuery != null && searchQuery.length() > 0) {
                        resetButton.setVisibility(View.VISIBLE);
                        searchButton.setVisibility(View.GONE);
                    } else {
                        resetButton.setVisibility(View.GONE);
                        searchButton.setVisibility(View.VISIBLE);
                    }
                    InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_ast_gr_search.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

    }

    /**
     * Reads the shared valueMap by key; key 1 holds the user chosen for deletion.
     */
    @Override
    public Object getEntity(int index) {
        return valueMap.get(index);
    }

    /**
     * Reloads from page 0. Example: while page 2 is loading (loading true, pn 2) a call only sets
     * refreshQueued; when page 2 returns, onResponse drops it, clears loading and calls this
     * again, which now resets pn to 0. With pn 0 nothing is queued and a new request goes out at
     * once.
     */
    public void getUser() {
        if (isAvailable()) {
            if (loading && pn > 0) {
                // A next-page request is still pending; reload once it has returned.
                refreshQueued = true;
                return;
            }
            pn = 0;
            // Freezing the query here keeps later pages filtered like page 0 even if the box is
            // edited meanwhile.
            activeQuery = searchQuery;
            updatePagination(pn);
            // Old rows are emptied at once, so stale results do not stay visible while page 0
            // loads.
            userResponseList.clear();
            userListAdaptor.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            if (empCustId == null) {
                process(0);
            } else {
                process(2);
            }
        }
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceReturn) {
        rootView = inflater.inflate(R.layout.fragment_list_user, null);
        instance = this;
        if (getArguments() != null) {
            empCustId = getArguments().getString("empCustId");
        }
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void onPause() {
        super.onPause();
        et_ast_gr_search.setText("");
        searchQuery = null;
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        Utils.hideProgress(baseActivity);
        progressBar.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        switch (requestCode) {
            // Delete result: on success the stored entity is dropped and the list reloaded from
            // page 0.
            case 1:
                Utils.hideProgress(baseActivity);
                loading = false;
                if (Utils.handleResponse(instance, error, response, baseActivity, requestCode)) {
                    valueMap.clear();
                    getUser();
                }
                return;
            case 0:
            case 2:
                // loading must be cleared before getUser, or getUser would see a pending next page
                // and queue the reload again.
                if (refreshQueued) {
                    refreshQueued = false;
                    loading = false;
                    getUser();
                    return;
                }
                // Page 0 replaces the list wholesale and sets hasNext even when it is empty.
                if (pn == 0) {
                    if (Utils.handleResponse(instance, error, response, baseActivity, requestCode)) {
                        valueMap.clear();
                        com.cyrobex.track.response.UserResponse userResponse = (com.cyrobex.track.response.UserResponse) response;
                        userResponseList = userResponse.getData();
                        hasNext = userResponse.isHm();
                        if (userResponseList.isEmpty()) {
                            String msg = response.getEd();
                            // Prefers the server's ed text and falls back to the localized
                            // no-user-found string when it is empty.
                            showError(Utils.isNotEmpty(msg) ? msg : Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no_user_found)));
                        } else {
                            if (empCustId == null) {
                                // The search bar appears only in account mode and only once
                                // results exist.
                                rl_search.setVisibility(View.VISIBLE);
                            }
                        }
                        if (!isFromPullToRefresh && getActivity() != null) {
                            Animation enterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
                            lv_User.startAnimation(enterAnimation);
                        }
                        userListAdaptor.notifyDataSetChanged();
                    }
                } else {
                    // A later page is appended; an empty page leaves both the list and hasNext
                    // unchanged.
                    if (Utils.handleResponse(instance, error, response, baseActivity, false, requestCode)) {
                        valueMap.clear();
                        com.cyrobex.track.response.UserResponse userResponse = (com.cyrobex.track.response.UserResponse) response;
                        if (!userResponse.getData().isEmpty()) {
                            userResponseList.addAll(userResponse.getData());
                            userListAdaptor.notifyDataSetChanged();
                            hasNext = userResponse.isHm();
                        }
                    } else {
                        // A failed page rolls pn back so the next scroll asks for it again: pn 3
                        // fails, drops to 2, and the next ++pn requests 3.
                        pn--;
                    }
                }
                break;
            default:
                return;
        }

        // Reached only by codes 0 and 2 when nothing was queued; delete, queued and unknown codes
        // returned earlier.
        loading = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (!loading && totalItemCount != 2 && hasNext && (totalItemCount <= (firstVisibleItem + visibleItemCount))) {
            loading = true;
            updatePagination(++pn);
            if (empCustId == null) {
                process(0);
            } else {
                process(2);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void process(int code) {
        loading = true;
        progressBar.setVisibility(View.VISIBLE);

        switch (code) {
            case 0:
                TrackAPIManager.getInstance().userList(instance, app.getConfig().getUrls().get("user/list"), app.getCurrentUser(), pn,
                        total, activeQuery, code);
                break;
            case 1:
                // The code doubles as the map key: placeDelete stored the user under 1.
                UserResponse userResponse = (UserResponse) valueMap.get(code);

                TrackAPIManager.getInstance().userDelete(instance, app.getConfig().getUrls().get("user/delete"), app.getCurrentUser(),
                        userResponse.getId(), code);
                break;
        }
    }

    /**
     * Reads the userResponseList field on every call, so replacing or appending to the list only
     * needs notifyDataSetChanged.
     */
    public class UserListAdaptor extends BaseAdapter {

        InfoHolder viewHolder = new InfoHolder();

        @Override
        public int getCount() {
            return userResponseList.size();
        }

        @Override
        public UserResponse getItem(int position) {
            return userResponseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final UserResponse user = getItem(position);

            if (convertView == null) {

                convertView = baseActivity.getLayoutInflater().inflate(R.layout.item_user_list, null);
                viewHolder = new InfoHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_user_delete);
                viewHolder.email = (TextView) convertView.findViewById(R.id.tv_email);
                viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.updateButton = (ImageView) convertView.findViewById(R.id.iv_user_update);
                viewHolder.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_edit);
                viewHolder.circle = (ImageView) convertView.findViewById(R.id.iv_circle);
                viewHolder.thumb = (ImageView) convertView.findViewById(R.id.iv_add_user_img);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (InfoHolder) convertView.getTag();
            }

            // Account mode shows "First Last (Role)", customer mode "Name (RoleTitle)".
            if (empCustId == null) {
                viewHolder.name.setText(user.getFirstName() + " " + user.getLastName() + " (" + user.getRole() + ")");
            } else {
                viewHolder.name.setText(user.getName() + " (" + user.getRoleTitle() + ")");
            }

            // The circle tint comes from the configured header colors; Color.parseColor throws
            // IllegalArgumentException if the string is not a color.
            if (app.getConfig().getUi().isBg()) {
                viewHolder.circle.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                viewHolder.circle.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            }
            viewHolder.email.setText(user.getEmail());

            viewHolder.time.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.last_login)) + " " + user.getLastLogin());
            if (empCustId == null) {
                viewHolder.deleteButton.setVisibility(Utils.getPermissionVisibility(baseActivity, getResources().getString(R.string.user_delete)));
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        placeDelete(user);
                    }
                });
                viewHolder.updateButton.setVisibility(Utils.getPermissionVisibility(baseActivity, getResources().getString(R.string.user_update)));
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the row.
                viewHolder.deleteButton.setVisibility(View.INVISIBLE);
                viewHolder.updateButton.setVisibility(Utils.getPermissionVisibility(baseActivity, getResources().getString(R.string.customer_user_update)));
            }
            // A row tap opens the edit dialog only when the user_update permission is visible, in
            // either mode.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Utils.getPermissionVisibility(baseActivity, getResources().getString(R.string.user_update)) == View.VISIBLE) {
                        baseActivity.showAddUserDialog(user, empCustId, null);
                    }
                }
            });

            // Picasso loads only when a thumb URL exists. The user drawable is the placeholder
            // while it loads, and the picture of a row without one.
            if (user.getThumb() != null) {
                Picasso.with(baseActivity).load(user.getThumb()).fit().centerCrop().transform(new RoundedTransformation(300, 1)).placeholder(baseActivity.getResources().getDrawable(R.drawable.user)).into(viewHolder.thumb);
            } else {
                // Cancelling stops a load started for the previous user of a recycled row from
                // replacing the default picture.
                Picasso.with(baseActivity).cancelRequest(viewHolder.thumb);
                viewHolder.thumb.setImageResource(R.drawable.user);
            }

            return convertView;
        }

        /**
         * Child views of one row, kept in the row's tag so findViewById runs only when a row is
         * inflated.
         */
        class InfoHolder {
            TextView name, email, time;
            ImageView deleteButton, updateButton, circle, thumb;
            RelativeLayout editLayout;
        }

        /**
         * Asks for confirmation naming the user; yes shows a progress dialog, stores the user
         * under key 1 and calls process(1), whose result onResponse handles as code 1; no does
         * nothing.
         */
        private void placeDelete(final UserResponse user) {
            ConfirmDialog.newInstance(new ConfirmDialogCallBack() {

                @Override
                public void onYes() {
                    Utils.showProgress(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.loading)), false, getActivity());
                    valueMap.put(1, user);
                    process(1);

                }

                @Override
                public void onNo() {

                }
            }, Utils.getLocaleValue(getActivity(), getResources().getString(R.string.are_sure)), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm_delete)) + " \"" + user.getFirstName() + " " + user.getLastName() + "\"", null).show(getActivity().getSupportFragmentManager(), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm)));
        }
    }

    @Override
    protected void refreshFragment() {
        isFromPullToRefresh = false;
        getUser();
    }

    public static Fragment newInstance(String empCustId) {
        return new UserListFragment(empCustId);
    }

    /**
     * empCustId is also kept in the arguments, which a fragment rebuilt by the system reads back in
     * init.
     */
    public UserListFragment(String empCustId) {
        this.empCustId = empCustId;
        Bundle args = new Bundle();
        args.putString("empCustId", empCustId);
        setArguments(args);
    }

    /**
     * Used when the system rebuilds the fragment; empCustId then comes from the arguments in init.
     */
    public UserListFragment() {
    }
}
