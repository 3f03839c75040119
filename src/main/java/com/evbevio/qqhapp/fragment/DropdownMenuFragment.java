/*
 * Shows an array of strings in a grid using the platform's simple list item layout, and reports
 * which entry was tapped to one listener. The array can be given before or after the view exists:
 * onCreateView builds the adapter from whatever array is held, and setStrArr replaces the array
 * and rebuilds the adapter, which needs mGridView to exist. Clicks look up the string in mStrArr
 * by position and pass both to the listener.
 */
package com.evbevio.qqhapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.base.BaseFragment;

public class DropdownMenuFragment extends BaseFragment {

    private static final String TAG = "DropdownMenuFragment";
    private GridView mGridView;
    private ArrayAdapter mAdapter;
    private String[] mStrArr;
    /**
     * Holds one listener at a time; each call to setCustItemClickListener replaces the previous
     * one, and clicks are ignored while it is null.
     */
    private ICustItemClickListener custItemClickListener;

    public static DropdownMenuFragment newInstance() {
        DropdownMenuFragment fragment = new DropdownMenuFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * mGridView is created in onCreateView, so this must only be called after the view exists. The
     * adapter is built again, because an ArrayAdapter keeps the array it was made with.
     */
    public void setStrArr(String[] strArr) {
        this.mStrArr = strArr;
        mAdapter = new ArrayAdapter<>(getApp(), android.R.layout.simple_list_item_1, strArr);
        mGridView.setAdapter(mAdapter);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dropdown_menu_layout, container, false);

        mGridView = view.findViewById(R.id.my_dropdown_menu_list);

        // Without an array yet, the grid starts empty.
        mAdapter = new ArrayAdapter<>(getApp(), android.R.layout.simple_list_item_1, mStrArr != null ? mStrArr : new String[0]);
        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The grid's position indexes mStrArr, because the current adapter was built from
                // that same array.
                String key = mStrArr[position];
                if (custItemClickListener != null) {
                    custItemClickListener.onItemClick(position, key);
                }
            }
        });

        return view;
    }

    /**
     * 自定义点击接口
     */
    public interface ICustItemClickListener {
        void onItemClick(int position, String keyword);
    }

    public void setCustItemClickListener(ICustItemClickListener listener) {
        custItemClickListener = listener;
    }

    @Override
    public void refreshUI() {

    }
}
