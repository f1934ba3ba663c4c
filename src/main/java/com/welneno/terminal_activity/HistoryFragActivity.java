/*
 * One page of the history pager: it reads the "data" list from its arguments and shows each
 * HistoryModel as a row of a vertical RecyclerView through HistoryAdapter, with a divider between
 * rows. It expects to be created with arguments that hold "data", as HistoryPagerAdapter.getItem
 * does.
 */
package com.welneno.terminal_activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welneno.R;
import com.welneno.adapters.HistoryAdapter;
import com.welneno.model.HistoryModel;
import com.welneno.view.RecyclerDivider;

import java.util.ArrayList;

public class HistoryFragActivity extends Fragment {

    Context context;
    RecyclerView rvHistory;
    HistoryAdapter adapter;
    ArrayList<HistoryModel> arrayList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_frag, container, false);
        context = getActivity();
        Bundle bundle = this.getArguments();
        // The raw ArrayList cast is unchecked; the shown pager stores closed or deleted, both
        // lists of HistoryModel, under "data".
        arrayList = (ArrayList) bundle.getSerializable("data");

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rvHistory = view.findViewById(R.id.rvHistory);
        rvHistory.setLayoutManager(llm);
        adapter = new HistoryAdapter(context, arrayList);
        rvHistory.setAdapter(adapter);
        // The divider takes the RecyclerView's context and vertical orientation to match the
        // LinearLayoutManager above.
        RecyclerDivider itemDecoration = new RecyclerDivider(rvHistory.getContext(), LinearLayoutManager.VERTICAL);
        rvHistory.addItemDecoration(itemDecoration);
        return view;
    }
}
