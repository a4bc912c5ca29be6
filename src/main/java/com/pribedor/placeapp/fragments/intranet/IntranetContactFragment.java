/*
 * Shows two contact lists behind tabs: the member's own contacts, loaded in one request and
 * filtered locally, and all contacts, loaded page by page from the web service as the list
 * scrolls. Tab taps, the search box and scrolling start requests through IntranetContactWSControl.
 * The results come back through onConnectionOpen, onConnectionError and onConnectionDone, each
 * keyed by the WebServiceFlag of the request. Those callbacks build or update the two adapters and
 * put one into the single ListView, but only while the matching tab is still selected. addListener
 * needs the views and colours set up by initComponents, and it ends by selecting My Contacts,
 * which starts the first load.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.IntranetAllContactAdapter;
import com.pribedor.placeapp.controls.adapters.IntranetMyContactAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetContactWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetContact;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

import java.util.List;

/**
 * The host activity must be a BaseActivity because of the casts; the list adapters report add,
 * remove and message taps back through the listener methods below.
 */
public class IntranetContactFragment extends BaseFragment implements View.OnClickListener,
        WebServiceCommunicatorListener, IntranetAllContactAdapter.OnViewClickListenter,
        IntranetMyContactAdapter.OnViewClickListenter {

    /**
     * Size of one page of the all-contacts list; a reply with exactly this many items means more
     * may follow (see isMoreContact).
     */
    public static final int PAGE_ITEM_COUNT = 15;

    Button mTabAllContact;
    Button mTabMyContact;
    /**
     * Tab that is currently highlighted, null until the first click; the callbacks compare it by
     * identity to decide whether a reply may change the visible list.
     */
    Button mSelectedTab;
    private int mSelectedTabColorBg;
    private int mSelectedTabColorTxt;
    private int mNormalTabColorBg;
    private int mNormalTabColorTxt;
    private EditText mEdtSearch;
    
    private ProgressBar mProgressBar;
    private ListView mListView;
    
    /**
     * True from the moment an all-contacts request opens until it finishes or fails; it keeps the
     * scroll listener and the tab from starting a second page request at the same time.
     */
    private boolean isLoadingAllContact = false;
    /**
     * Stays true while the last page came back full; once a shorter page arrives, scrolling stops
     * asking for more.
     */
    private boolean isMoreContact = true;
    
    /**
     * The one reused control for the my-contacts request, so its AsyncTask status shows whether
     * that load is still running; the other requests create a fresh control each time.
     */
    private IntranetContactWSControl mWSGetMyContact;
    
    private SessionManager mSessionManager;
    private TranslationsTableAdapter mTATranslations;
    private LoadingDialog mLoadingDialog;
    private IntranetMyContactAdapter mMyContactAdapter;
    private IntranetAllContactAdapter mAllContactAdapter;
    /**
     * Contact being added or removed, kept so the matching done callback can take it out of the
     * right adapter.
     */
    private IntranetContact mContact;
    
    @Override
    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        mTATranslations = new TranslationsTableAdapter(getActivity());
        mWSGetMyContact = new IntranetContactWSControl(getActivity(), this);
        mLoadingDialog = new LoadingDialog(getActivity());
        mLoadingDialog.setCancelable(false);

        ((BaseActivity) getActivity()).setNavTitle(mTATranslations.getTranslation("intranet_my_contact", "My Contact").getValue());
        mTabAllContact = (Button) getView().findViewById(R.id.tab_all_contact);
        mTabMyContact = (Button) getView().findViewById(R.id.tab_my_contact);
        
        mTabAllContact.setText(
                mTATranslations.getTranslation("all_contacts", "All Contacts").getValue()
        );
        
        mTabMyContact.setText(
                mTATranslations.getTranslation("my_contacts", "My Contacts").getValue()
        );

        // Selected-tab colours come from the dashboard config as hex without the leading hash; a
        // missing key or a bad value makes parseColor throw, and then both colours fall back
        // together to fixed values.
        try {
            mSelectedTabColorBg = Color.parseColor(
                    "#"+IntranetDashboardFragment.CONFIGS.get("IntraColorTitleBackLight")
            );
            mSelectedTabColorTxt = Color.parseColor(
                    "#"+IntranetDashboardFragment.CONFIGS.get("IntraColorTitleTextLight")
            );
        } catch (Exception e) {
            mSelectedTabColorTxt = Color.WHITE;
            mSelectedTabColorBg = 0xFF0101BC;
        }
            
        // Same for the unselected colours, which fall back to colour resources instead.
        try {
            mNormalTabColorBg = Color.parseColor(
                    "#"+IntranetDashboardFragment.CONFIGS.get("IntraColorTitleBack")
            );
            mNormalTabColorTxt = Color.parseColor(
                    "#"+IntranetDashboardFragment.CONFIGS.get("IntraColorTitleText")
            );
        } catch (Exception e) {
            mNormalTabColorBg = getResources().getColor(R.color.intranet_group_bg_tab_normal);
            mNormalTabColorTxt = getResources().getColor(R.color.intranet_group_txt_tab_normal);
        }
        
        mEdtSearch = (EditText) getView().findViewById(R.id.edt_search);
        mEdtSearch.setHint(mTATranslations.getTranslation("search", "Search").getValue());
        
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ListView) getView().findViewById(R.id.list);
        
        // Both tabs start in the normal colours; the tab chosen in addListener is then repainted
        // as selected.
        mTabAllContact.setBackgroundColor(mNormalTabColorBg);
        mTabAllContact.setTextColor(mNormalTabColorTxt);
        
        mTabMyContact.setBackgroundColor(mNormalTabColorBg);
        mTabMyContact.setTextColor(mNormalTabColorTxt);
    }

    @Override
    protected void addListener() {
        getView().findViewById(R.id.btn_search).setOnClickListener(this);
        
        mTabAllContact.setOnClickListener(this);
        mTabMyContact.setOnClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Asks for the next page when the last visible row is within one of the end, but
                // only while the all-contacts adapter is shown, no page request is open and the
                // last page was full. The range is inclusive and starts at 1: with 15 rows loaded
                // the request is for rows 16 to 30.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1 &&
                        mAllContactAdapter != null && mListView.getAdapter() == mAllContactAdapter &&
                        !isLoadingAllContact && isMoreContact) {
                    new IntranetContactWSControl(getActivity(), IntranetContactFragment.this)
                            .getAllContact(mSessionManager.getAppCode(),
                                    mSessionManager.getIntranetMemberID(),
                                    mAllContactAdapter.getCount() + 1,
                                    mAllContactAdapter.getCount() + PAGE_ITEM_COUNT);
                }
            }
        });
        mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The search key and the plain enter action (IME_NULL) both submit; blank text
                // sends nothing, but the action is still consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_NULL) {
                    String search = v.getText().toString().trim();
                    if (search.length() > 0) {
                        onSearch(search);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        // Selecting My Contacts here runs onClick, which highlights the tab and starts the first
        // my-contacts load.
        mTabMyContact.performClick();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intranet_contact, container, false);
    }

    @Override
    public void onClick(View v) {
        ((BaseActivity) getActivity()).hideKeyboard();
        switch (v.getId()) {
            case R.id.tab_my_contact:
                // Tapping the selected tab again does nothing; otherwise the old tab is repainted
                // in normal colours before the new one is highlighted.
                if (mSelectedTab != v) {
                    if (mSelectedTab != null) {
                        mSelectedTab.setBackgroundColor(mNormalTabColorBg);
                        mSelectedTab.setTextColor(mNormalTabColorTxt);
                    }
                    mSelectedTab = mTabMyContact;
                    mSelectedTab.setBackgroundColor(mSelectedTabColorBg);
                    mSelectedTab.setTextColor(mSelectedTabColorTxt);
                    
                    // With no adapter yet, a load starts unless one is already running; in that
                    // case only the spinner is shown, and the done callback fills the list.
                    if (mMyContactAdapter == null) {
                        if (mWSGetMyContact.getStatus() != AsyncTask.Status.RUNNING) {
                            mWSGetMyContact.getMyContact(mSessionManager.getAppCode(),
                                    mSessionManager.getIntranetMemberID());
                        } else {
                            mProgressBar.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE); 
                        }
                    } else {
                        if (mWSGetMyContact.getStatus() == AsyncTask.Status.RUNNING) {
                            mProgressBar.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            // The search box is cleared below, so a local filter is cleared too.
                            mMyContactAdapter.getFilter().filter("");
                            mListView.setAdapter(mMyContactAdapter);
                            mProgressBar.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Clearing the box on every tab switch keeps the search text in step with the
                    // list that is shown.
                    mEdtSearch.setText("");
                }
                break;
            case R.id.tab_all_contact:
                if (mSelectedTab != v) {
                    if (mSelectedTab != null) {
                        mSelectedTab.setBackgroundColor(mNormalTabColorBg);
                        mSelectedTab.setTextColor(mNormalTabColorTxt);
                    }
                    mSelectedTab = mTabAllContact;
                    mSelectedTab.setBackgroundColor(mSelectedTabColorBg);
                    mSelectedTab.setTextColor(mSelectedTabColorTxt);

                    // All contacts are fetched from the first page only once; later switches reuse
                    // the adapter with the pages already loaded, and isLoadingAllContact stops a
                    // second request while one is in flight.
                    if (mAllContactAdapter == null) {
                        if (!isLoadingAllContact) {
                            new IntranetContactWSControl(getActivity(), this)
                                    .getAllContact(mSessionManager.getAppCode(),
                                            mSessionManager.getIntranetMemberID(),
                                            1, PAGE_ITEM_COUNT);
                        } else {
                            mProgressBar.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                    } else {
                        mListView.setAdapter(mAllContactAdapter);
                        mProgressBar.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    mEdtSearch.setText("");
                }
                break;
            case R.id.btn_search:
                // Same submit path as the keyboard search action; blank input sends nothing.
                String search = mEdtSearch.getText().toString().trim();
                if (search.length() > 0) {
                    onSearch(search);
                }
                break;
        }
    }

    /**
     * Runs when a request starts; list loads show the inline spinner, while add, remove and search
     * show the blocking dialog.
     */
    @Override
    public void onConnectionOpen(BaseWSControl wsControl,
                                 WebServiceCommunicator.WebServiceFlag webServiceFlag) {
        if (webServiceFlag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_ALL_CONTACT) {
            isLoadingAllContact = true;
            // Only the first page hides the list; later pages load while the user keeps scrolling
            // the rows already shown.
            if (mAllContactAdapter == null) {
                mProgressBar.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        } else if (webServiceFlag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MY_CONTACT) {
            // A my-contacts load started while All Contacts is shown leaves that list visible.
            if (mSelectedTab == mTabMyContact) {
                mProgressBar.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        } else if (webServiceFlag == WebServiceCommunicator.WebServiceFlag.INTRANET_ADD_CONTACT) {
            mLoadingDialog.show();
        } else if (webServiceFlag == WebServiceCommunicator.WebServiceFlag.INTRANET_REMOVE_CONTACT) {
            mLoadingDialog.show();
        } else if (webServiceFlag == WebServiceCommunicator.WebServiceFlag.INTRANET_SEARCH_CONTACT) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl,
                                  WebServiceCommunicator.WebServiceFlag webServiceFlag,
                                  String error) {
        // Undoes what onConnectionOpen showed for the failed request; resetting
        // isLoadingAllContact lets scrolling or the tab ask for the page again.
        if (webServiceFlag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_ALL_CONTACT) {
            isLoadingAllContact = false;
            mProgressBar.setVisibility(View.GONE);
        } else if (webServiceFlag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MY_CONTACT) {
            if (mSelectedTab == mTabMyContact) {
                mProgressBar.setVisibility(View.GONE);
            }
        } else if (webServiceFlag == WebServiceCommunicator.WebServiceFlag.INTRANET_ADD_CONTACT) {
            mLoadingDialog.dismiss();
        } else if (webServiceFlag == WebServiceCommunicator.WebServiceFlag.INTRANET_REMOVE_CONTACT) {
            mLoadingDialog.dismiss();
        } else if (webServiceFlag == WebServiceCommunicator.WebServiceFlag.INTRANET_SEARCH_CONTACT) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl,
                                 WebServiceCommunicator.WebServiceFlag webServiceFlag, String response) {
        // Parses the reply and applies it according to the flag; any exception thrown in here is
        // caught and dropped.
        try {
            if (webServiceFlag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_ALL_CONTACT) {
                List<IntranetContact> contacts = IntranetContactWSControl.getContacts(response);
                // Later pages are added to the existing adapter; the first reply creates it.
                if (mAllContactAdapter != null) {
                    for (IntranetContact contact : contacts) {
                        mAllContactAdapter.add(contact);
                    }
                    mAllContactAdapter.notifyDataSetChanged();
                } else {
                    mAllContactAdapter = new IntranetAllContactAdapter(getActivity(),
                            contacts, this);
                }
                
                isLoadingAllContact = false;
                // A full page of 15 means more may exist; a page of 9, for example, ends paging.
                isMoreContact = contacts.size() == PAGE_ITEM_COUNT;
                if (mSelectedTab == mTabAllContact) {
                    mProgressBar.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    // The adapter is set only when it differs, so adding a page does not reset the
                    // ListView's scroll position.
                    if (mListView.getAdapter() != mAllContactAdapter) {
                        mListView.setAdapter(mAllContactAdapter);
                    }
                }
            } else if (webServiceFlag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MY_CONTACT) {
                List<IntranetContact> contacts = IntranetContactWSControl.getContacts(response);
                // Each my-contacts reply replaces the whole adapter, which also drops any local
                // filter.
                mMyContactAdapter = new IntranetMyContactAdapter(getActivity(), contacts, this);

                if (mSelectedTab == mTabMyContact) {
                    mProgressBar.setVisibility(View.GONE);
                    mListView.setAdapter(mMyContactAdapter);
                    mListView.setVisibility(View.VISIBLE);
                }
            } else if (webServiceFlag == WebServiceCommunicator.WebServiceFlag.INTRANET_ADD_CONTACT) {
                // After an add, My Contacts is fetched again from the server and the added contact
                // is taken out of the all-contacts list.
                mLoadingDialog.dismiss();
                mWSGetMyContact.getMyContact(mSessionManager.getAppCode(),
                        mSessionManager.getIntranetMemberID());
                mAllContactAdapter.remove(mContact);
            } else if (webServiceFlag == WebServiceCommunicator.WebServiceFlag.INTRANET_REMOVE_CONTACT) {
                // After a remove, the contact leaves My Contacts and the all-contacts adapter is
                // dropped, so the next All Contacts tap loads again from page one.
                mLoadingDialog.dismiss();
                mMyContactAdapter.remove(mContact);
                mMyContactAdapter.notifyDataSetChanged();
                mAllContactAdapter = null;
            } else if (webServiceFlag == WebServiceCommunicator.WebServiceFlag.INTRANET_SEARCH_CONTACT) {
                mLoadingDialog.dismiss();
                List<IntranetContact> contacts = IntranetContactWSControl.getContacts(response);
                // Search results get their own adapter in place of the paged list while
                // mAllContactAdapter is kept; because the scroll listener pages only while that
                // adapter is shown, results are not paged.
                mListView.setAdapter(new IntranetAllContactAdapter(getActivity(), contacts, this));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onAddContactListener(IntranetContact item, int position) {
        // Stored before the request so the done callback knows which row to remove.
        mContact = item;
        new IntranetContactWSControl(getActivity(), this).addContact(mSessionManager.getAppCode(),
                mSessionManager.getIntranetMemberID(),
                item.getId());
    }

    @Override
    public void onRemoveContact(final IntranetContact item, int position) {
        // Removal needs confirmation: the contact is stored and the request sent only from the Yes
        // button.
        new AlertDialog.Builder(getActivity())
                .setMessage(
                        mTATranslations.getTranslation(
                                "confirm_delete",
                                "Are you sure you want to remove this contact?").getValue()
                )
                .setPositiveButton(
                        mTATranslations.getTranslation(
                                "yes", "Yes").getValue(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mContact = item;
                                new IntranetContactWSControl(getActivity(),
                                        IntranetContactFragment.this)
                                        .removeContact(mSessionManager.getAppCode(),
                                                mSessionManager.getIntranetMemberID(),
                                                mContact.getId());
                            }
                        }
                )
                .setNegativeButton(
                        mTATranslations.getTranslation(
                                "cancel", "Cancel").getValue(), null
                )
                .create()
                .show();
    }

    @Override
    public void onSendMessage(IntranetContact item, int position) {

    }

    /**
     * On All Contacts the search goes to the server; on My Contacts it filters locally, and it
     * does nothing before the my-contacts adapter exists.
     */
    private void onSearch(String search) {
        if (mSelectedTab == mTabAllContact) {
            new IntranetContactWSControl(getActivity(), this)
                    .searchContact(mSessionManager.getAppCode(),
                            mSessionManager.getIntranetMemberID(), search);
        } else if (mMyContactAdapter != null) {
            mMyContactAdapter.getFilter().filter(search);
        }
    }
}
