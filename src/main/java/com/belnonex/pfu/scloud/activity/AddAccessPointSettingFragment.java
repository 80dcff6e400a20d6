/*
 * Fragment that shows a one-row settings list whose single entry moves
 * WizardScannerConnectActivity to its add-access-point step. onCreate allocates the view arrays to
 * MENU_GROUP_MAX. onCreateView binds slot 0 to the first service group and hides groups 2 to 4.
 * onStart builds the menu and attaches a CustomAdapter_menu each time the fragment starts. The
 * click handler casts getActivity(), so the fragment must be hosted by
 * WizardScannerConnectActivity.
 */
package com.belnonex.pfu.scloud.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.util.MyLog;

import java.util.ArrayList;
import java.util.List;

public class AddAccessPointSettingFragment extends Fragment {


	/**
	 * Number of list groups this fragment uses; the three view arrays are sized by it, and only
	 * index 0 is ever filled.
	 */
	private static final int MENU_GROUP_MAX = 1;

	private ListView[] m_listService = null;
	private LinearLayout[] m_layoutService = null;
	private TextView[] m_textService = null;

	/**
	 * Pairs a row label with the id that the row click handler switches on.
	 */
	private class CustomData_Menu {

		private String strMenuItem;
		private int nMenuId;

		public void setMenuItem(String strItem, int nItemId) {

			strMenuItem = strItem;
			nMenuId = nItemId;
		}

		public String getMenuItem() {

			return strMenuItem;
		}

		public int getMenuId() {

			return nMenuId;
		}
	}

	/**
	 * Inflates activity_setting_list_item rows in blue text and attaches the wizard navigation for
	 * each item's menu id.
	 */
	private class CustomAdapter_menu extends ArrayAdapter<CustomData_Menu> {

		private String Tag ="WizardScannerConnectActivity";

		private LayoutInflater layoutInflater;

		public CustomAdapter_menu(final Context context, final int textViewResourceId, final List<CustomData_Menu> objects) {
			super(context, textViewResourceId, objects);
			layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			MyLog.addLog(Tag, "getView() begin", false);
			View view;

			final CustomData_Menu item = this.getItem(position);
			item.getMenuId();
			if(convertView != null) {
				view = convertView;
			} else {
				view = layoutInflater.inflate(R.layout.activity_setting_list_item, null);
				TextView txtName = (TextView) view.findViewById(R.id.txt_menu_item_name);
				txtName.setTextColor(getResources().getColor(R.color.blue_700));
				txtName.setText(item.getMenuItem());

				// The click listener is attached only when the row is first inflated
				LinearLayout linearLayout = view.findViewById(R.id.linear_list);
				linearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Only menu id 0 has an action; any other id makes the click do nothing.
						switch(item.getMenuId())
						{
						case 0:
							MyLog.addLog(Tag, "getView() case 0", false);
							WizardScannerConnectActivity act = (WizardScannerConnectActivity)getActivity();
							// Picks the next wizard position. For scanner type 5 with a proxy set,
							// the proxy alert is shown and the break skips navigation. For type 5
							// without a proxy, 23 is replaced by 18, so 18 is pushed and
							// initActivity runs.
							act.m_nCurrentPos = 23;
							if (WizardBaseActivity.m_nSelectedScannerType == 5) {
								if (act.getProxy()) {
									act.showProxyAlertDlg();
									break;
								}else {
									act.m_nCurrentPos = 18;
								}
							}
							// The position is added to the history list only when that list
							// exists, but initActivity runs either way.
							if(act.m_lActivityList != null)
								act.m_lActivityList.add(act.m_nCurrentPos);
							act.initActivity();
							break;

						default:
							break;
						}
					}
				});
			}

			MyLog.addLog(Tag, "getView() end", false);
			return view;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Allocated before onCreateView stores the views into index 0; setAdapt depends on that
		// slot being filled.
		m_listService = new ListView[MENU_GROUP_MAX];
		m_layoutService = new LinearLayout[MENU_GROUP_MAX];
		m_textService = new TextView[MENU_GROUP_MAX];
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activity_setting, container, false);

		TextView txtHead = (TextView)rootView.findViewById(R.id.txtHeader);
		txtHead.setText(getResources().getString(R.string.pref_title_ap_add_explanation1));
		txtHead.setVisibility(View.VISIBLE);

		int nIndex = 0;
		m_listService[nIndex] 		= (ListView)rootView.findViewById(R.id.listService1);
		m_layoutService[nIndex] 	= (LinearLayout)rootView.findViewById(R.id.layoutService1);
		m_textService[nIndex]		= (TextView)rootView.findViewById(R.id.txtService1);

		(rootView.findViewById(R.id.layoutService2)).setVisibility(View.GONE);
		(rootView.findViewById(R.id.layoutService3)).setVisibility(View.GONE);
		(rootView.findViewById(R.id.layoutService4)).setVisibility(View.GONE);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		initList();
	}

	/**
	 * Runs on every onStart, so each return to the fragment replaces the list's adapter with a
	 * freshly built one.
	 */
	private void initList() {

		List<CustomData_Menu> lMenuCloud = new ArrayList<CustomData_Menu>();
		CustomData_Menu item = new CustomData_Menu();
		item.setMenuItem(getResources().getString(R.string.pref_title_access_point_add), 0);
		lMenuCloud.add(item);

		setAdapt(0, lMenuCloud);
	}

	private void setAdapt(int nIndex, List<CustomData_Menu> lData) {

		// Resource id 0 is passed because getView inflates its own row layout instead of using the
		// adapter's.
		CustomAdapter_menu adapMenu = new CustomAdapter_menu(getActivity(), 0, lData);
		m_listService[nIndex].setAdapter(adapMenu);
		// The group container is shown only once it has an adapter.
		m_layoutService[nIndex].setVisibility(View.VISIBLE);
	}
}
