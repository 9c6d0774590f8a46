/*
 * List preference that draws its row and its choice dialog in the Roboto-Light asset font and
 * renders its summary as HTML. onCreateView styles the row's title and summary. onBindDialogView
 * styles the dialog's title and item text where they exist. onBindView parses the summary text
 * again on every bind.
 */
package at.zenvebex.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

class ListPreferencePlus extends ListPreference {
    public ListPreferencePlus(Context context) {
        super(context);
    }

    public ListPreferencePlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {

        View view = super.onCreateView(parent);
        // Change font to Roboto-Light for title view
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(getContext().getAssets(),  "Roboto-Light.ttf");
        } catch (Exception ignored) {
        }
        ((TextView) view.findViewById(android.R.id.title)).setTypeface(typeface);
        ((TextView) view.findViewById(android.R.id.summary)).setTypeface(typeface);

        return view;
    }

    @Override
    protected void onBindDialogView(View view) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(getContext().getAssets(),  "Roboto-Light.ttf");
        } catch (Exception ignored) {
        }
        // The dialog layout may lack these ids, so each lookup is checked before the cast. The
        // font is applied before the superclass binds the view.
        if(view.findViewById(android.R.id.title) != null) {
            ((TextView) view.findViewById(android.R.id.title)).setTypeface(typeface);
        }
        if(view.findViewById(android.R.id.text1) != null) {
            ((CheckedTextView) view.findViewById(android.R.id.text1)).setTypeface(typeface);
        }
        super.onBindDialogView(view);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // This will allow html-formatted items (e. g. with &lt;br&gt;)
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        // Hidden or absent summaries are skipped. toString drops any spans, so the plain text is
        // parsed afresh: a summary of "A<br>B" shows as two lines.
        if (summary != null && summary.getVisibility() == View.VISIBLE) {
            CharSequence sequence = summary.getText().toString();
            summary.setText(Html.fromHtml(sequence.toString()));
        }
    }
}
