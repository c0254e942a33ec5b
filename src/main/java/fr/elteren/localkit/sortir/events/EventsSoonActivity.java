/*
 * Lists upcoming events from a remote search, grouped under section titles, with text search,
 * filtering by event type and loading by pages. Two array controllers drive it. The event-type
 * controller enables the filter button and supplies the choices in the filter dialog. The search
 * controller is asked to list again whenever the query, the types or the range change, and each
 * finished search calls reloadData, which groups the results and rebuilds the section adapter on
 * the UI thread. The connectivity receiver is registered in tabContainerDidResume and removed in
 * tabContainerDidPause, so those two calls must come in pairs.
 */
package fr.elteren.localkit.sortir.events;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.objectcontrollers.RemoteUpdateHandler;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.adapters.SectionGroupAdapter;
import fr.elteren.localkit.common.bootstrap.tab.BaseTabbedActivity;
import fr.elteren.localkit.sortir.eventdetails.EventDetailsActivity;
import fr.elteren.localkit.sortir.events.adapters.EventTypeListAdapter;
import fr.elteren.localkit.sortir.events.adapters.EventsListAdapter;
import fr.elteren.localservices.models.sortir.Event;
import fr.elteren.localservices.models.sortir.EventType;
import fr.elteren.localservices.remote.arraycontrollers.sortir.EventTypesArrayController;
import fr.elteren.localservices.remote.arraycontrollers.sortir.SearchEventsArrayController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import fr.elteren.localkit.common.bootstrap.tab.TabbedActivity;

public final class EventsSoonActivity extends BaseTabbedActivity {
    private SearchEventsArrayController searchEventsArrayController = null;
    private EventTypesArrayController typesArrayController = null;

	private TextView emptyView = null;
	private LinearLayout moreEventsView = null;
	private ProgressBar moreEventsProgress = null;
	private ListView listView = null;
	private LinearLayout refreshFooterView = null;
	private TextView refreshHeaderView = null;
	private TextView errorHeaderView = null;
    private EditText searchfield = null;
    private ImageView searchcancel = null;
    private LinearLayout filterbutton = null;
    private TextView filterlabel = null;

	private SectionGroupAdapter sectionsAdapter = null;

    /**
     * Working copy of the checked types while the filter dialog is open. It reaches the
     * controller's selection only when the dialog's submit button is pressed, so closing the
     * dialog any other way leaves the search unchanged.
     */
    protected List<EventType> filteredEventType = null;

	/**
	 * Time of the last automatic refresh in milliseconds; starting at 0 means the first tab resume
	 * always passes the elapsed-time test and refreshes.
	 */
	private long lastAutoRefresh = 0;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.sectionsAdapter = new SectionGroupAdapter(this);

		setContentView(R.layout.events_soon_screen);

        this.typesArrayController = new EventTypesArrayController(LocalEntryPoint.getInstance().getSortirDatabaseHelper(), this);
        this.typesArrayController.setDelayListRequestsOnConnectionError(true);
        // Enables the filter button only after a successful fetch that returns at least one type;
        // an error or an empty list disables it. The null check matters because localFetch below
        // runs before filterbutton is looked up later in onCreate.
        this.typesArrayController.setListCompletionBlock(new ArrayControllerCompletionBlock(){
            public void onComplete(Object object, RippleError error) {
                if(filterbutton != null){
                    if (object != null && error == null) {
                        List<EventType> list = typesArrayController.getArrangedObjects();
                        if (list != null && list.size() > 0) {
                            filterbutton.setEnabled(true);
                            return;
                        }
                    }
                    filterbutton.setEnabled(false);
                }
            }
        });
        // Local fetch first; the remoteList call at the end of onCreate then asks for the remote
        // types once all views are in place.
        this.typesArrayController.localFetch();

		this.searchEventsArrayController = new SearchEventsArrayController(LocalEntryPoint.getInstance().getSortirDatabaseHelper(), this);
        this.searchEventsArrayController.setDelayListRequestsOnConnectionError(true);
		// Ranged listing: results come a range at a time, moved forward by setNextRange and
		// started again by resetRange.
		this.searchEventsArrayController.setListWithRange(true);
		// Brackets each request: the refresh header and footer show while it runs and hide when it
		// ends, and old empty and error messages are hidden at the start. Each change goes through
		// runOnUiThread, so it runs on the UI thread whatever thread calls back.
		this.searchEventsArrayController.setUpdateHandler(new RemoteUpdateHandler(){
			public void willBeginUpdate(){
				runOnUiThread(new Runnable(){
					public void run(){
						refreshFooterView.setVisibility(View.VISIBLE);
						refreshHeaderView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						errorHeaderView.setVisibility(View.GONE);
					}
				});
			}
			public void didEndUpdate(){
				runOnUiThread(new Runnable(){
					public void run(){
						refreshFooterView.setVisibility(View.GONE);
						refreshHeaderView.setVisibility(View.GONE);
					}
				});
			}
		});
		// Completion always hides the paging spinner. Success rebuilds the list through
		// reloadData. Failure shows the error header, and the empty text only when no events are
		// loaded at all, so events already shown stay visible after an error.
		this.searchEventsArrayController.setListCompletionBlock(new ArrayControllerCompletionBlock(){
			public void onComplete(Object object, RippleError error) {
				runOnUiThread(new Runnable(){
					public void run(){
						moreEventsProgress.setVisibility(View.INVISIBLE);
					}
				});
				if(object != null && error == null){
					reloadData();
				} else {
					runOnUiThread(new Runnable(){
						public void run(){
							errorHeaderView.setVisibility(View.VISIBLE);
							if(searchEventsArrayController.getArrangedObjects().isEmpty()){
								emptyView.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}
		});

		this.listView = (ListView)findViewById(R.id.listView);
		// Header and footer are added before setAdapter, which older ListView versions require; as
		// a result, list positions count the header row.
		View header = this.getLayoutInflater().inflate(R.layout.events_soon_header, null);
		this.listView.addHeaderView(header);
		View footer = this.getLayoutInflater().inflate(R.layout.events_soon_footer, null);
		this.listView.addFooterView(footer);
		this.listView.setAdapter(this.sectionsAdapter);
		
		this.moreEventsProgress = (ProgressBar)footer.findViewById(R.id.more_events_progress_bar);
		this.moreEventsView = (LinearLayout)footer.findViewById(R.id.more_events);
		this.moreEventsView.setVisibility(View.GONE);
		this.moreEventsView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The spinner's visibility serves as the in-flight flag: a tap while it shows is
				// ignored, so each tap loads one more range, and the completion block hides the
				// spinner again.
				if(moreEventsProgress.getVisibility() != View.VISIBLE){
					moreEventsProgress.setVisibility(View.VISIBLE);
					searchEventsArrayController.setNextRange();
					searchEventsArrayController.remoteList();
				}
			}
		});

        this.searchcancel = (ImageView)findViewById(R.id.events_clear);
        this.searchcancel.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                if(searchfield != null){
                    // Setting the text to null empties the field, which also hides this clear icon
                    // through the watcher below. The search then starts again with no query, and
                    // the keyboard is closed.
                    searchfield.setText(null);
                    searchEventsArrayController.setQuery(null);
                    searchEventsArrayController.remoteList();
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(searchfield.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        this.searchfield = (EditText)findViewById(R.id.events_searchfield);
        // The clear icon shows only while the field holds text.
        this.searchfield.addTextChangedListener(new TextWatcher(){
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {
                if(s.length() > 0){
                    searchcancel.setVisibility(View.VISIBLE);
                } else {
                    searchcancel.setVisibility(View.GONE);
                }
            }
        });
        this.searchfield.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        this.searchfield.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Java binds && tighter than ||, so this accepts either the search action or any
                // key event whose code is Enter.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // An empty field hides the keyboard but sends no request, and the action still
                    // counts as handled. The query is trimmed, so "  jazz " is searched as "jazz".
                    if(v != null && v.length() > 0){
                        String query = v.getText().toString().trim();
                        searchEventsArrayController.setQuery(query);
                        searchEventsArrayController.remoteList();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        this.filterbutton = (LinearLayout)findViewById(R.id.events_filter_button);
        this.filterbutton.setOnClickListener(new OnClickListener(){
            public void onClick(View v){

                // Each tap builds a new dialog and a new working copy of the current selection, so
                // the checkboxes start from what was last submitted.
                final List<EventType> allEventType = typesArrayController.getArrangedObjects();

                filteredEventType = new ArrayList<EventType>();
                filteredEventType.addAll(typesArrayController.getSelectedObjects());
                final EventTypeListAdapter eventTypeAdapter = new EventTypeListAdapter(EventsSoonActivity.this, R.layout.events_soon_configure_filters_cell, typesArrayController.getArrangedObjects(), filteredEventType);

                final Dialog filtersDialog = new Dialog(EventsSoonActivity.this, R.style.filters_dialog_theme);
                filtersDialog.setContentView(R.layout.events_soon_configure_filters_layout);
                filtersDialog.setCancelable(true);

                final LinearLayout filtersAllLayout = (LinearLayout) filtersDialog.findViewById(R.id.configure_filters_all);
                filtersAllLayout.setBackgroundResource(android.R.drawable.editbox_background_normal);
                String filtersAllLabel = filtersDialog.getContext().getResources().getString(R.string.configure_filters_all);
                TextView filtersAllTextview = (TextView) filtersDialog.findViewById(R.id.filters_cell_label);
                filtersAllTextview.setText(filtersAllLabel);
                final CheckBox filtersAllCheckbox = (CheckBox) filtersDialog.findViewById(R.id.filters_cell_checkbox);
                // The All row counts as checked only when every type is selected, compared by list
                // size. Its checkbox stays hidden, and its state is flipped by clicks on the row.
                filtersAllCheckbox.setChecked(allEventType.size() != filteredEventType.size() ? false : true);
                filtersAllCheckbox.setVisibility(View.GONE);
                filtersAllLayout.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // The checkbox is flipped first, so the test below reads the new state.
                        // Toggling All either selects every type or clears the selection,
                        // replacing any single choices, and then refreshes the dialog's list.
                        filtersAllCheckbox.setChecked(!filtersAllCheckbox.isChecked());
                        filteredEventType.clear();
                        if (filtersAllCheckbox.isChecked()) {
                            filteredEventType.addAll(allEventType);
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                eventTypeAdapter.updateSelectedEventType(filteredEventType);
                                eventTypeAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });

                final ListView filtersListView = (ListView) filtersDialog.findViewById(R.id.configure_filters_liste);
                filtersListView.setAdapter(eventTypeAdapter);

                final Button btn = (Button) filtersDialog.findViewById(R.id.configure_filters_submit_button);
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The list returned by getSelectedObjects is cleared and refilled with the
                        // working copy. That same list is then given to the search controller as
                        // its type filter, and a new search starts.
                        List<EventType> remoteList = typesArrayController.getSelectedObjects();
                        remoteList.clear();
                        remoteList.addAll(filteredEventType);
                        searchEventsArrayController.setTypes(remoteList);
                        searchEventsArrayController.remoteList();

                        // Labels are joined with ", " and the last two characters are cut: Concert
                        // and Expo give "Concert, Expo, " and then "Concert, Expo". With no
                        // selection, the events_filter_empty string is used instead.
                        String selectedTypeLabel = "";
                        for(EventType type : remoteList){
                            selectedTypeLabel += type.getLabel() + ", ";
                        }
                        if(selectedTypeLabel.length() > 0){
                            selectedTypeLabel = selectedTypeLabel.substring(0, selectedTypeLabel.length() - 2);
                        } else {
                            selectedTypeLabel = getResources().getString(R.string.events_filter_empty);
                        }
                        if(filterlabel != null){
                            filterlabel.setText(getResources().getString(R.string.events_filter_baseline, selectedTypeLabel));
                        }

                        filtersDialog.dismiss();
                    }
                });

                filtersDialog.show();
            }
        });
        this.filterlabel = (TextView)filterbutton.findViewById(R.id.events_filter_subtitle);
        // Until the first submit, the subtitle shows the base text filled with the empty-filter
        // string.
        this.filterlabel.setText(getResources().getString(R.string.events_filter_baseline, getResources().getString(R.string.events_filter_empty)));

		this.refreshHeaderView = (TextView)findViewById(R.id.refresh_header);
		this.errorHeaderView = (TextView)findViewById(R.id.error_header);
		this.emptyView = (TextView)findViewById(R.id.emptytext);
		this.emptyView.setVisibility(View.GONE);
		this.refreshFooterView = (LinearLayout)findViewById(R.id.events_search_in_progress);
		
		this.listView.setOnItemClickListener(new OnItemClickListener(){
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicked positions count the header row, so subtracting it maps them onto adapter
				// positions. Only Event items open the details screen, with the event identifier
				// passed as an extra.
				position = position-listView.getHeaderViewsCount();

				final Object item = sectionsAdapter.getItem(position);
				if(item != null && item instanceof Event){
					Event event = (Event)item;
					Intent myIntent = new Intent(EventsSoonActivity.this, EventDetailsActivity.class);
					myIntent.putExtra("fr.elteren.localkit.sortir.eventsdetails.EventDetailsActivity.extra.eventID", event.getIdentifier());
					startActivity(myIntent);
				}
			}
		});
		
		// The remote types request comes last, after every view is looked up, so its completion
		// finds filterbutton set.
		this.typesArrayController.remoteList();
	}
	
	@Override
	public final void tabContainerDidResume() {
		// Connectivity changes go to the search controller's receiver while the tab is visible.
		// Android throws when unregistering a receiver that was never registered, so this call and
		// the one in tabContainerDidPause must stay paired.
		this.registerReceiver(this.searchEventsArrayController.getConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
		long nowInMillis = System.currentTimeMillis();
		// Automatic refresh happens at most once per TIME_BEFORE_AUTO_UPDATE interval, and
		// resetting the range makes the list start again from its first range.
		if(nowInMillis - this.lastAutoRefresh > TabbedActivity.TIME_BEFORE_AUTO_UPDATE){
			this.lastAutoRefresh = nowInMillis;
			this.searchEventsArrayController.resetRange();
			this.searchEventsArrayController.remoteList();
		}
	}
	
	@Override
	public final void tabContainerDidPause() {
		this.unregisterReceiver(this.searchEventsArrayController.getConnectivityReceiver());
	}
	
	/**
	 * Grouping runs on the calling thread, and only the adapter rebuild is posted to the UI
	 * thread. The lists are final so the Runnable can read them.
	 */
	public final void reloadData(){
		final List<String> sectionsTitles = new ArrayList<String>();
		final Map<String, List<Event>> sections =  new HashMap<String, List<Event>>();

		String currentSectionTitle = null;
		List<Event> currentEventList = null;
		// Only consecutive events whose titles match, ignoring case, share a section, so the
		// controller's order decides the grouping. Titles Today, today, Tomorrow give two
		// sections: "Today" with two events and "Tomorrow" with one. A change of title starts a
		// new list.
		for(Event event : this.searchEventsArrayController.getArrangedObjects()){
			if(currentSectionTitle == null){
				currentSectionTitle = event.getSectionTitle();
			} else if(!currentSectionTitle.equalsIgnoreCase(event.getSectionTitle())) {
				currentSectionTitle = event.getSectionTitle();
				currentEventList = null;
			}
			
			if(currentEventList == null){
				currentEventList = new ArrayList<Event>();
				sectionsTitles.add(currentSectionTitle);
				sections.put(currentSectionTitle, currentEventList);
			}
			
			currentEventList.add(event);
		}

		runOnUiThread(new Runnable(){
			public void run(){
				// Every section is removed and rebuilt from scratch, each with its own
				// EventsListAdapter over that section's events.
				sectionsAdapter.removeAllSections();
				for(String sectionTitle : sectionsTitles){
					Map<String, String> section = sectionsAdapter.createSectionHeader("", sectionTitle);
					List<Event> objects = sections.get(sectionTitle);
					sectionsAdapter.addSection(section, new EventsListAdapter(EventsSoonActivity.this, R.layout.events_soon_cell, objects));
				}
				
				emptyView.setVisibility(sectionsTitles.size() == 0 ? View.VISIBLE : View.GONE);
				
				// The load-more footer shows only when the controller has not retrieved every
				// event and at least one event is loaded.
				boolean canListMore = !searchEventsArrayController.isHasRetrievedAll() && searchEventsArrayController.getArrangedObjects().size() > 0;
				moreEventsView.setVisibility(!canListMore ? View.GONE : View.VISIBLE);

				sectionsAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// Releases the search controller once the activity is destroyed.
		this.searchEventsArrayController.destroy();
	}
}
