/*
 * Callback that TextEditorSaveClickListener calls with the trimmed text.
 */
package unnamed;

/**
 * Receives the text saved in MetadataDialog's text editor.
 */
public interface TextEditorListener {
	void onTextSaved(String text);
}
