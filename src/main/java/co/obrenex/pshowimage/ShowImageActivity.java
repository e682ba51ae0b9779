package co.obrenex.pshowimage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.Slog;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the local image file whose path is the extra "uri". Back and the toolbar arrow return
 * result code 10 with eventName "finishShowImage".
 */
public class ShowImageActivity extends AppCompatActivity {

    public static final String TAG = "#ShowImageActivity";

    Toolbar toolbar;
    ImageView imageView;
    ImageLoader imageLoader;

    private void initializeVariables() {
        // Set up by RouterActivity before any screen is started.
        imageLoader = ImageLoader.getInstance();

        toolbar = (Toolbar) findViewById(R.id.toolBarShowImageActivityId);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.vd_left_arrow);

        imageView = (ImageView) findViewById(R.id.imageViewShowImageActivityId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);

        initializeVariables();

        Slog.sendLog(TAG, "onCreate()", "log,action:run");

        imageLoader.displayImage("file://" + getIntent().getStringExtra("uri"), imageView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow gives the same result as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Slog.sendLog(TAG, "onBackPressed()", "event,action:clicked");

        Intent intent = new Intent();
        intent.putExtra("activityName", "showImage");
        intent.putExtra("eventName", "finishShowImage");
        setResult(10, intent);
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
