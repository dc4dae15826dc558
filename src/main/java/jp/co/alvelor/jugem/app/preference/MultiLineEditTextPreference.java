/*
 * Builds on EditTextPreference by reconfiguring its EditText once in the constructor, so the line
 * count and top alignment are in place before the dialog is first shown.
 */
package jp.co.alvelor.jugem.app.preference;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * 複数行のテキスト入力が可能なPreference。<br>
 * xml上に、lines という属性が存在する場合は、その値で複数行に利で、
 * 存在しなければ、デフォルトの５行に設定される。
 *
 */
public class MultiLineEditTextPreference extends EditTextPreference {
  private static final int DEFAULT_LINES = 5;

  public MultiLineEditTextPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The null namespace means the attribute is written as plain lines, not android:lines, and the
    // default applies when it is absent.
    int lines = attrs.getAttributeIntValue(null, "lines", DEFAULT_LINES);
    EditText editText = getEditText();
    editText.setLines(lines);
    // Without top gravity the text would sit vertically centred in the taller box.
    editText.setGravity(Gravity.TOP);
  }
}
