/*
 * Stand-in for the vendor driver's settings package, which can't be had here: a plain connection
 * settings screen. It gets the driver's settings XML in the extra "ECR_DEVICE_SETTINGS", shows each
 * setting with its name and an edit field, and on OK returns RESULT_OK with the edited XML in the
 * same extra; Back returns nothing.
 */
package com.obvonex.drivers.fptr.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

public class SettingsActivity extends Activity {
    public static final String EXTRA_SETTINGS = "ECR_DEVICE_SETTINGS";

    private final DeviceSettings settings = new DeviceSettings();
    private final Map<String, EditText> fields = new LinkedHashMap<String, EditText>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings.fromXML(getIntent().getStringExtra(EXTRA_SETTINGS));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (Map.Entry<String, String> e : settings.values().entrySet()) {
            TextView name = new TextView(this);
            name.setText(e.getKey());
            EditText field = new EditText(this);
            field.setText(e.getValue());
            layout.addView(name);
            layout.addView(field);
            fields.put(e.getKey(), field);
        }
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Map.Entry<String, EditText> e : fields.entrySet()) {
                    settings.values().put(e.getKey(), e.getValue().getText().toString());
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_SETTINGS, settings.toXML()));
                finish();
            }
        });
        layout.addView(ok);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);
        setContentView(scroll);
    }
}
