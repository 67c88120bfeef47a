package com.torbetec.car.jilian;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetec.car.activity.BaseActivity;
import com.torbetec.car.activity.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks a province, then one of its cities (or all of it). Returns result code 1 with extras
 * "province" and "city"; "全国" and the cities of "大区" are the values the car lists match on.
 */
public class SelectProvinceCityActivity extends BaseActivity {

	private static final String ALL = "全部";
	private String[] items;
	private String province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_province_city);
		initTopBarForLeft("选择地区");

		// Each item is a province followed by its cities, comma-separated.
		items = getResources().getStringArray(R.array.provices);
		ArrayList<String> provinces = new ArrayList<String>();
		for (String item : items) {
			provinces.add(item.split(",")[0]);
		}
		final TextView tvProvince = (TextView) findViewById(R.id.tv_show_location_select_province);
		final View rlLv2 = findViewById(R.id.rl_lv2_duojilian);
		final ListView lv2 = (ListView) findViewById(R.id.lv2_duojilian);
		ListView lv1 = (ListView) findViewById(R.id.lv1_duojilian);
		lv1.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, provinces));
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] parts = items[position].split(",");
				province = parts[0];
				if (parts.length == 1) {
					back("");
					return;
				}
				ArrayList<String> cities = new ArrayList<String>(Arrays.asList(parts).subList(1, parts.length));
				// A region is only meaningful with one of its parts, so it has no "all" entry.
				if (!"大区".equals(province)) {
					cities.add(0, ALL);
				}
				tvProvince.setText(province);
				lv2.setAdapter(new ArrayAdapter<String>(SelectProvinceCityActivity.this,
						android.R.layout.simple_list_item_1, cities));
				rlLv2.setVisibility(View.VISIBLE);
			}
		});
		lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String city = (String) parent.getItemAtPosition(position);
				back(ALL.equals(city) ? "" : city);
			}
		});
	}

	private void back(String city) {
		Intent data = new Intent();
		data.putExtra("province", province);
		data.putExtra("city", city);
		setResult(1, data);
		finish();
	}

}
