/*
 * Shows a list of updates fetched from a SOAP service, or a "no data" message when there are none.
 * onCreate starts GetUpdatesS on the thread pool only when the device is online; otherwise it
 * shows the message and a toast straight away. The task's doInBackground turns each row under
 * NewDataSet into an UpdatesModel in the shared updates list. onPostExecute then runs on the UI
 * thread and either binds that list to the ListView or reveals no_data. Title and back handling go
 * through static members of MainActivityTerminal.
 */
package com.welneno.terminal_activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welneno.R;
import com.welneno.adapters.UpdatesAdapter;
import com.welneno.model.UpdatesModel;
import com.welneno.utils.Constant;
import com.welneno.utils.Utils;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class UpdatesActivity extends AppCompatActivity{

    Context context;
    /**
     * Filled on the worker thread in doInBackground and read on the UI thread only in
     * onPostExecute, which runs after doInBackground has finished.
     */
    ArrayList<UpdatesModel> updates;
    ListView commonList;
    TextView no_data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_activity);
        context=UpdatesActivity.this;

        updates=new ArrayList<>();
        no_data=findViewById(R.id.no_data);
        // The text is set here but only made visible below, either when offline or when the fetch
        // yields no rows.
        no_data.setText(R.string.update_not_available);
        commonList=findViewById(R.id.commonList);
        if (Utils.isOnline(context)) {
        new GetUpdatesS() .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
            no_data.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(),"please check your internet connection..",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the foreground, so the host's title is reset to
        // this screen's name.
        MainActivityTerminal.setTitle("Updates");
    }
    @Override
    public void onBackPressed() {
        // Back never finishes this activity directly: an open drawer is closed first, and
        // otherwise the host is switched to selection 0.
        if (MainActivityTerminal.mDrawerLayout.isDrawerOpen(MainActivityTerminal.drawar_layout)) MainActivityTerminal.mDrawerLayout.closeDrawer(MainActivityTerminal.drawar_layout);
        else  MainActivityTerminal.setSelection(0);
    }

    public  class GetUpdatesS extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {


            SoapObject request = new SoapObject(Constant.LINK, Constant.API_UPDATE_DETAIL);

            try {
                SoapObject result = Utils.loadServiceObjectViewing(request, Constant.API_UPDATE_DETAIL);
                // A reply without NewDataSet leaves the list empty, so onPostExecute shows
                // no_data.
                if (result.hasProperty("NewDataSet")) {

                    SoapObject newDataSet = (SoapObject) result.getProperty("NewDataSet");
                    if (newDataSet.getPropertyCount() != 0) {

                        for (int j = 0; j < newDataSet.getPropertyCount(); j++) {

                            Object child = newDataSet.getProperty(j);
                            // Children that are not SoapObject rows are skipped, so they add
                            // nothing to the list.
                            if (child instanceof SoapObject) {
                                SoapObject row = (SoapObject) child;
                                UpdatesModel bean = new UpdatesModel();

                                bean.setTitle(row.getPropertyAsString("Title"));
                                bean.setDescription(row.getPropertyAsString("Description"));
                                bean.setDateOnly(row.getPropertyAsString("DateOnly"));
                                bean.setMonthOnly(row.getPropertyAsString("MonthOnly"));
                                bean.setYearOnly(row.getPropertyAsString("YearOnly"));
                                bean.setTime(row.getPropertyAsString("time"));
                                updates.add(bean);

                            }
                        }
                    }
                }



            } catch (Exception ex) {
                // Any exception, including one partway through the rows, is only logged; rows
                // added before it stay in the list and the rest are dropped.
                ex.printStackTrace();
                Log.e("Error_rates", ex.toString());
            }

            // The result string is the same on every path, so onPostExecute decides from the list
            // size alone.
            return "1";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // For example, three parsed rows give an adapter with three items, while zero rows or
            // an error before the first row show no_data instead.
            if (updates.size()>0){
                no_data.setVisibility(View.GONE);
                commonList.setAdapter(new UpdatesAdapter(context, updates, R.layout.row_update_list));
            }else {
                no_data.setVisibility(View.VISIBLE);
            }


        }
    }

}
