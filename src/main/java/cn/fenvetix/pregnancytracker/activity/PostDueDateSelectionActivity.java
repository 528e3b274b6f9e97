/*
 * Shows the chosen due date and offers two ways on: start the main screen, or go back and edit the
 * date. Both ways finish this activity, so pressing back on the next screen does not return here.
 */
package cn.fenvetix.pregnancytracker.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.MPTApplication;
import cn.fenvetix.pregnancytracker.R;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PostDueDateSelectionActivity extends BaseActivity {

    private MPTApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.post_duedate_selection);
        init();
    }

    @Override
    protected void reload() {

    }

    private void init() {
        application = (MPTApplication) getApplication();
        View startButton = findViewById(R.id.post_start);
        TextView duedateTextView = (TextView) findViewById(R.id.post_duedate_text);

        DateTime duedate = application.getDueDate();
        // The date pattern is read from the due_date_format string resource, so the shown format
        // follows the app's resources.
        DateTimeFormatter formatter = DateTimeFormat.forPattern(this.getString(R.string.due_date_format));
        duedateTextView.setText(formatter.print(duedate));

        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent next = new Intent(PostDueDateSelectionActivity.this,
                        MainActivity.class);
                // CLEAR_TOP removes any activities above an existing MainActivity in the task, and
                // finish() drops this one as well.
                next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PostDueDateSelectionActivity.this.startActivity(next);
                finish();
            }
        });

        findViewById(R.id.post_duedate_container).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                PostDueDateSelectionActivity.this,
                                DueDateSelectionActivity.class);
                        // The current due date goes along as the "dueDate" extra, a Joda DateTime
                        // passed as a Serializable. When the application has no due date, the
                        // extra is left out.
                        DateTime dueDate = PostDueDateSelectionActivity.this.application
                                .getDueDate();
                        if (dueDate != null)
                            intent.putExtra("dueDate", dueDate);
                        PostDueDateSelectionActivity.this.startActivity(intent);
                        finish();
                    }
                });

    }

}
