/*
 * Shows the first months of the calendar from Parametres as a sectioned list: each month has a
 * header with its French month name and year, and three rows below it give the start, payment and
 * end dates. On creation the activity points the shared TimeCounterSG countdown at itself and
 * restarts it. The countdown is restarted again when the user leaves by either back path.
 * SectionAdapter holds one MyCustomListAdapter per month and draws the headers through the
 * anonymous getHeaderView.
 */
package com.weldefen.pemobile.actualisation.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.weldefen.pemobile.Parametres;
import com.weldefen.pemobile.R;
import com.weldefen.pemobile.actualisation.utils.DateUtil;
import com.weldefen.pemobile.actualisation.utils.TimeCounterSG;
import com.weldefen.pemobile.utils.SectionAdapter;
import com.weldefen.pemobile.utils.TagXiti;

import java.util.Iterator;

public class ActiviteCalendrier extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvite_calendrier);
		((TextView) findViewById(R.id.title_activite)).setText(R.string.title_activite_calendrier);
		((TextView) findViewById(R.id.header_weldefen)).setText(R.string.actu_calendar_header);
				
		((Button) findViewById(R.id.back_button)).setText(R.string.back_button_accueil);
		
		// The context is assigned before restartTimer so the shared countdown refers to this
		// screen rather than the previous one.
		TimeCounterSG.getInstance().cdt.context = this;
		TimeCounterSG.getInstance().restartTimer();
		
		ListView lv = (ListView) findViewById(R.id.calendar_listeView);
		lv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		SectionAdapter adapter = new SectionAdapter() {
			@Override
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				TextView result = (TextView) convertView;

				if (convertView == null) {
					// A recycled header is reused as is and only a missing one is inflated; the
					// cast relies on the header layout's root being a TextView.
					result = (TextView) ActiviteCalendrier.this.getLayoutInflater().inflate(R.layout.calendar_section_header, null);
				}
				result.setText(caption);
				return result;
			}
		};
		// Only the first three months of the calendar are shown
		int i = 0;
		Iterator<Parametres.Mois> itr = Parametres.getCalendar().iterator();
		// The counter caps the list at three sections, and hasNext stops it earlier when the
		// calendar holds fewer months.
		while(itr.hasNext() && i < 3){
			i++;
			Parametres.Mois oneMonth = itr.next();
			// Dates are stored as ddMMyyyy strings. reformatDate turns them into French text and
			// yields an empty string for any it cannot parse, so a bad date shows as a blank
			// header or row.
			adapter.addSection(DateUtil.reformatDate(oneMonth.debut, "ddMMyyyy", "MMMM yyyy"), new MyCustomListAdapter(this,R.id.textview_item,new String[] {
					DateUtil.reformatDate(oneMonth.debut, "ddMMyyyy", "dd MMM yyyy"),
					DateUtil.reformatDate(oneMonth.paiement, "ddMMyyyy", "dd MMM yyyy"),
					DateUtil.reformatDate(oneMonth.fin, "ddMMyyyy", "dd MMM yyyy") }));
		}
		lv.setAdapter(adapter);
	}

	/**
	 * Adapter over the date strings of one month. It keeps the same array it passes to the
	 * superclass so getView can read each row by position.
	 */
	public class MyCustomListAdapter extends ArrayAdapter<String> {
		private String[] text;

		public MyCustomListAdapter(Context context, int textViewResourceId, String[] strings) {
			super(context, textViewResourceId, strings);
			text = strings;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view;
			// The row layout follows the position so the block draws as one unit. With three rows,
			// row 0 takes the first layout, row 2 the last and row 1 the middle one. A one-row
			// array would use only the first layout.
			if (position == 0)
				view = li.inflate(R.layout.section_first_row, null);
			else if (position == text.length - 1)
				view = li.inflate(R.layout.section_last_row, null);
			else
				view = li.inflate(R.layout.section_midel_row, null);
			TextView tvItemRight = (TextView) view.findViewById(R.id.textview_item_right);
			tvItemRight.setText(text[position]);
			return view;
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		TagXiti.tagPage(this, "Calendrier", TagXiti.SiteActu);
	}
	
	@Override
	public void onBackPressed(){
		// The shared countdown is restarted on the way out as well as on entry.
		TimeCounterSG.getInstance().restartTimer();
		this.finish();
	}
	
	/**
	 * Has the signature of a click handler wired from a layout, so the on-screen back button
	 * behaves like the hardware key.
	 */
	public void onBackPressed(View v){
		this.onBackPressed();
	}
}
