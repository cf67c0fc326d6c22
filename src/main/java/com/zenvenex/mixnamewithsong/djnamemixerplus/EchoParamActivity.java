/*
 * One list screen serves four echo parameters, picked by the int intent extra "pp": 1 for in gain,
 * 2 for out gain, 3 for delay, and any other value for decay. Types 1, 2 and 4 list the
 * in_out_gain string array, while every other type lists the numbers 100 to 1900. Each row's text
 * is compared with the matching static string in EchoSettings to place the tick. Tapping a row
 * writes that text back into the same field and closes the screen.
 */
package com.zenvenex.mixnamewithsong.djnamemixerplus;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.BaseActivity;
import com.EchoSettings;

import java.util.ArrayList;

public class EchoParamActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public RelativeLayout backButton;
    public ParamListAdapter adapter;
    /**
     * Stays -1 when the intent has no "pp" extra. onCreate reads it before the adapter is built,
     * and every adapter method depends on it.
     */
    public int paramType = -1;
    public TextView headingView;
    /**
     * onCreate fills this with "100", "110", up to "1900", giving (1900 - 100) / 10 + 1 = 181
     * rows.
     */
    public ArrayList<String> values = new ArrayList<>();


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.echo_param);

        recyclerView = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.back);
        headingView = findViewById(R.id.headingMain);

        for (int i = 100; i <= 1900; i+=10) {
            values.add("" + i);
        }

        paramType = getIntent().getIntExtra("pp", -1);

        // Any value other than 1 to 3, including the default -1, shows the decay heading.
        if (paramType == 1) {
            headingView.setText(getString(R.string.in_gain));
        }else if (paramType == 2) {
            headingView.setText(getString(R.string.out_gain));
        }else if (paramType == 3) {
            headingView.setText(getString(R.string.delay));
        }else {
            headingView.setText(getString(R.string.decay));
        }
        adapter = new ParamListAdapter();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public class ParamListAdapter extends RecyclerView.Adapter<ParamListAdapter.ParamViewHolder> {

        @Override
        public ParamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ParamViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null));
        }

        @Override
        public void onBindViewHolder(final ParamViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // The source chosen here must match getItemCount. A type outside 1 to 4, such as -1,
            // shows the numeric list under the decay heading and writes to decay.
            if (paramType == 1 || paramType == 2 || paramType == 4) {
                holder.labelView.setText(getResources().getStringArray(R.array.in_out_gain)[position]);
            }else {
                holder.labelView.setText(values.get(position));
            }

            if (paramType == 1) {
                // The match is by exact displayed text. For example, an EchoSettings.delay of
                // "500" ticks the row "500", and a stored value that appears in no row ticks
                // nothing.
                if (EchoSettings.inGain.equals(holder.labelView.getText().toString())) {
                    holder.tickView.setVisibility(View.VISIBLE);
                } else {
                    holder.tickView.setVisibility(View.GONE);
                }
            }else if (paramType == 2) {
                if (EchoSettings.outGain.equals(holder.labelView.getText().toString())) {
                    holder.tickView.setVisibility(View.VISIBLE);
                } else {
                    holder.tickView.setVisibility(View.GONE);
                }
                // this is for Delay
            }else if (paramType == 3) {
                if (EchoSettings.delay.equals(holder.labelView.getText().toString())) {
                    holder.tickView.setVisibility(View.VISIBLE);
                } else {
                    holder.tickView.setVisibility(View.GONE);
                }
                // this is for Decay
            }else {
                if (EchoSettings.decay.equals(holder.labelView.getText().toString())) {
                    holder.tickView.setVisibility(View.VISIBLE);
                } else {
                    holder.tickView.setVisibility(View.GONE);
                }
            }

            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (paramType == 1) {
                        // The label text is stored unchanged, so the equals check in
                        // onBindViewHolder ticks this row the next time the screen opens.
                        EchoSettings.inGain = holder.labelView.getText().toString();
                    }else if (paramType == 2) {
                        EchoSettings.outGain = holder.labelView.getText().toString();
                    }else if (paramType == 3) {
                        EchoSettings.delay = holder.labelView.getText().toString();
                    }else {
                        EchoSettings.decay = holder.labelView.getText().toString();
                    }

                    // No notify call is needed because the screen closes, and opening it again
                    // builds a new list.
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Uses the same two sources and the same type test as onBindViewHolder, so position
            // always falls inside the chosen list.
            if (paramType == 1 || paramType == 2 || paramType == 4) {
                return getResources().getStringArray(R.array.in_out_gain).length;
            }else {
                return values.size();
            }
        }

        /**
         * Holds one list row; iconView is hidden on every row.
         */
        public class ParamViewHolder extends RecyclerView.ViewHolder {

            public TextView labelView;
            public RelativeLayout rowLayout;
            public ImageView tickView;
            public ImageView iconView;

            public ParamViewHolder(View itemView) {
                super(itemView);
                rowLayout = itemView.findViewById(R.id.rel);
                labelView = itemView.findViewById(R.id.pretv);
                tickView = itemView.findViewById(R.id.ticked);
                iconView = itemView.findViewById(R.id.img);
                iconView.setVisibility(View.GONE);
            }
        }

    }

}
