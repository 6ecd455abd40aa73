/*
 * Activity that opens IndexControlView in three ways, from buttons stacked in a vertical
 * LinearLayout, each starting at the current time. HoursBtn passes showAllMinute true and gets a
 * 00-59 minute wheel. notHoursBtn uses the date-only format, which shows year, month and day
 * wheels. minuteBtn uses the four-argument show, which offers quarter-hour minutes only.
 */
package cn.mellerex.wepi.mclient.controller.common.view.time;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.mellerex.wepi.mclient.controller.BaseActivity;

import java.util.Date;

public class Demo extends BaseActivity {
    
    @Override
    public void initView() {
        // The layout is built in code, and the order of the addView calls sets the order of the
        // buttons on screen.
        Button HoursBtn = new Button(this);
        HoursBtn.setText("年月日/时/分");
        Button minuteBtn = new Button(this);
        minuteBtn.setText("0，15，30，45，60");
        Button notHoursBtn = new Button(this);
        notHoursBtn.setText("月/时/分");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(HoursBtn);
        layout.addView(notHoursBtn);
        layout.addView(minuteBtn);
        
        setContentView(layout);
        
        HoursBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is made on each click, so no dialog or selection state carries over
                // between clicks.
                IndexControlView controlView = new IndexControlView(Demo.this);
                controlView.show(new IndexControlView.OnDatePickerListener() {
                    @Override
                    public void onResult(Date date) {
                        
                    }
                }, new Date(), "yyyy-MM-dd HH:mm", "demo(yyyy-MM-dd HH:mm)", true);
            }
        });
        notHoursBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The yyyy-MM-dd format switches the picker to year, month and day wheels.
                IndexControlView controlView = new IndexControlView(Demo.this);
                controlView.show(new IndexControlView.OnDatePickerListener() {
                    @Override
                    public void onResult(Date date) {
                        
                    }
                }, new Date(), "yyyy-MM-dd", "demo(yyyy-MM-dd)");
            }
        });
        minuteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four-argument show keeps showAllMinute at its false default, so the minute
                // wheel lists only 00, 15, 30 and 45, and the start time is snapped to one of
                // them.
                IndexControlView controlView = new IndexControlView(Demo.this);
                controlView.show(new IndexControlView.OnDatePickerListener() {
                    @Override
                    public void onResult(Date date) {
                        
                    }
                }, new Date(), "yyyy-MM-dd HH:mm", "0，15，30，45");
            }
        });
    }
    
    @Override
    public void initLogicService() {
    
    }
}
