/*
 * Dispatches the event names fired by Key. A prefix chooses the handler, and the rest of the name
 * becomes its argument. Actions go to the current web view as javascript calls, to the focused
 * search field or to the custom keyboard, all found through AppReferences. One static flag,
 * selecting, is shared across calls: the selection start event toggles it, while cut, copy, paste,
 * delete and keyboard back clear it. Most handlers then copy it to the keyboard's selection icon.
 */
package com.pelmenix.Keyboard;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.Handler;
import android.widget.EditText;

import com.pelmenix.Application.App;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.MainScreen;
import com.pelmenix.Search.SearchWhole;

import java.net.URLEncoder;

public class KeyboardEvents {

    /**
     * Shared across all calls and keys; it mirrors whether the editor is in selection mode, as
     * last set by this class.
     */
    private static boolean selecting = false;

    /**
     * This method calls the coresponding function.
     *
     * @param eventName The name of the event that must be checked.
     */
    public static void callEvent(String eventName) {
        // "null" is Key's sentinel for no event.
        if (!"null".equals(eventName))
            if (eventName.startsWith("insert")) {
                // The argument is the text after the last occurrence of the prefix. For example,
                // "insertx" gives "x" and "insertinsertx" also gives "x".
                insertCharacter(eventName.substring(eventName.lastIndexOf("insert") + 6));
            } else if (eventName.startsWith("cursor")) {
                moveCursor(eventName.substring(eventName.lastIndexOf("cursor") + 6));
            } else if (eventName.startsWith("searching")) {
                searchReplace(eventName.substring(eventName.lastIndexOf("searching") + 9));
            } else if (eventName.startsWith("keyboard")) {
                keyboardEvent(eventName.substring(eventName.lastIndexOf("keyboard") + 8));
            } else if (eventName.startsWith("selection")) {
                selectionEvent(eventName.substring(eventName.lastIndexOf("selection") + 9));
            } else if ("undo".equals(eventName)) {
                if (AppReferences.getCurrentWebView() != null)
                    AppReferences.getCurrentWebView().callFunction("javascript:editor.undo()");
            } else if ("redo".equals(eventName)) {
                if (AppReferences.getCurrentWebView() != null)
                    AppReferences.getCurrentWebView().callFunction("javascript:editor.redo()");
            }
    }

    /**
     * This method checks if it should insert in search or in webview and of what character.
     *
     * @param character The name of the character that will be inserted.
     */
    private static void insertCharacter(String character) {
        String stringToInsert = null;

        // Named characters map to their literal text, with "apostrophe" giving a double quote and
        // "sapostrophe" a single quote. Any other name is inserted as written.
        if ("apostrophe".equals(character))
            stringToInsert = "\"";
        else if ("sapostrophe".equals(character))
            stringToInsert = "'";
        else if ("backslash".equals(character))
            stringToInsert = "\\";
        else if ("lessthan".equals(character))
            stringToInsert = "<";
        else if ("greaterthan".equals(character))
            stringToInsert = ">";
        else if ("and".equals(character))
            stringToInsert = "&";
        else if ("or".equals(character))
            stringToInsert = "|";
        else if ("tab".equals(character))
            stringToInsert = "\t";
        else
            stringToInsert = character;

        if (stringToInsert != null) {
            // A focused search field takes precedence, and the return keeps the character out of
            // the editor. The text goes in at the selection start without replacing a selected
            // range.
            if (AppReferences.getSearch() != null) {
                EditText edittext = AppReferences.getSearch().getFocusedEditText();
                if (edittext != null) {
                    edittext.getText().insert(edittext.getSelectionStart(), stringToInsert);
                    return;
                }
            }
            // Backslashes are doubled before quotes are escaped, so the added backslashes are not
            // doubled again. For example, "'" becomes "\'".
            if (AppReferences.getCurrentWebView() != null)
                // Escaped only here, for the script's string literal.
                AppReferences.getCurrentWebView().callFunction("javascript:insertText('"
                        + stringToInsert.replace("\\", "\\\\").replace("'", "\\'") + "')");
        }
    }

    /**
     * This method moves the cursor to it's direction.
     *
     * @param cursorDirection The direction to which the cursor will be moved.
     */
    private static void moveCursor(String cursorDirection) {
        // Unknown directions do nothing.
        if ("down".equals(cursorDirection)) {
            if (AppReferences.getCurrentWebView() != null)
                AppReferences.getCurrentWebView().callFunction("javascript:moveCurDown()");
        } else if ("up".equals(cursorDirection)) {
            if (AppReferences.getCurrentWebView() != null)
                AppReferences.getCurrentWebView().callFunction("javascript:moveCurUp()");
        } else if ("left".equals(cursorDirection)) {
            if (AppReferences.getCurrentWebView() != null)
                AppReferences.getCurrentWebView().callFunction("javascript:moveCurLeft()");
        } else if ("right".equals(cursorDirection)) {
            if (AppReferences.getCurrentWebView() != null)
                AppReferences.getCurrentWebView().callFunction("javascript:moveCurRight()");
        }
    }

    /**
     * This method calls the coresponding function in javascript.
     *
     * @param searchEvent The name of the search function that must be called.
     */
    private static void searchReplace(String searchEvent) {
        // Every search action needs the search object; without it, the event is dropped.
        SearchWhole search = AppReferences.getSearch();
        if (search != null) {
            if ("search".equals(searchEvent)) {
                if (search.getReplaceType() != null)
                    switch (search.getReplaceType()) {
                        case SEARCH:
                            // In SEARCH mode the first press shows the replace box, clears earlier
                            // results and searches. A press while the box is already shown does
                            // nothing.
                            if (!search.isReplaceBoxShown()) {
                                search.showReplace();
                                if (AppReferences.getCurrentWebView() != null)
                                    AppReferences.getCurrentWebView().callFunction("javascript:clearSearch(' ')");
                                if (AppReferences.getCurrentWebView() != null)
                                    AppReferences.getCurrentWebView().callFunction("javascript:search('" + escapeJsString(search.getSearchString()) + "')");
                            }
                            break;
                        // REPLACE and REPLACE_ALL read separate replacement strings from the
                        // search object.
                        case REPLACE:
                            if (AppReferences.getCurrentWebView() != null)
                                AppReferences.getCurrentWebView().callFunction("javascript:replace('" + escapeJsString(search.getSearchString()) + "', '" + escapeJsString(search.getReplaceString()) + "')");
                            break;
                        case REPLACE_ALL:
                            if (AppReferences.getCurrentWebView() != null)
                                AppReferences.getCurrentWebView().callFunction("javascript:replaceAll('" + escapeJsString(search.getSearchString()) + "', '" + escapeJsString(search.getReplaceAllString()) + "')");
                            break;
                    }
            } else if ("next".equals(searchEvent)) {
                if (AppReferences.getCurrentWebView() != null)
                    AppReferences.getCurrentWebView().callFunction("javascript:findNext('" + escapeJsString(search.getSearchString()) + "')");
            } else if ("previous".equals(searchEvent)) {
                if (AppReferences.getCurrentWebView() != null)
                    AppReferences.getCurrentWebView().callFunction("javascript:findPrev('" + escapeJsString(search.getSearchString()) + "')");
            }
        }
    }

    /**
     * Escapes a value so it can be placed inside a quoted javascript string literal.
     *
     * @param value The text to escape.
     * @return The escaped text.
     */
    private static String escapeJsString(String value) {
        // A null value is returned as null, and string concatenation then puts the text null
        // between the quotes.
        if (value == null)
            return null;
        // The extra 16 chars of capacity leave room for escapes without early regrowth.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                // "%" becomes \x25, so no literal percent reaches the script, while the javascript
                // string still reads as "%". For example, "50%" is sent as "50\x25".
                case '%':
                    sb.append("\\x25");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                // U+2028 and U+2029 act as line terminators in javascript source, so they are
                // escaped like \n and \r to keep the literal on one line.
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * This method handles the keyboard switching events.
     *
     * @param event The name of the event that must be handled.
     */
    private static void keyboardEvent(String event) {
        if ("cursor".equals(event)) {
            if (AppReferences.getKeyboard() != null)
                AppReferences.getKeyboard().showKeyboard(CustomKeyboard.KeyboardType.CURSOR);
        } else if ("gotoline".equals(event)) {
            // getBaseActivity is used without a null check here and in the search branch.
            AppReferences.getBaseActivity().showGoToLine();
        } else if ("back".equals(event)) {
            // Back leaves selection mode, returns to the KEYS layout and cancels the selection in
            // the editor.
            selecting = false;
            if (AppReferences.getKeyboard() != null)
                AppReferences.getKeyboard().showKeyboard(CustomKeyboard.KeyboardType.KEYS);
            if (AppReferences.getCurrentWebView() != null)
                AppReferences.getCurrentWebView().callFunction("javascript:cancelSelecting()");
        } else if ("search".equals(event)) {
            // The steps are posted to the UI thread because they change views.
            AppReferences.getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Switch the keyboard
                    if (AppReferences.getKeyboard() != null)
                        AppReferences.getKeyboard().showKeyboard(CustomKeyboard.KeyboardType.SEARCH, true);
                    if (AppReferences.getTabController() != null)
                        AppReferences.getTabController().closeTabs();
                    ((MainScreen) AppReferences.getBaseActivity()).toggleScreen(0);
                    // The Handler is created inside the UI-thread runnable, so showSearch runs on
                    // that thread 350 ms after toggleScreen(0).
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainScreen) AppReferences.getBaseActivity()).showSearch();
                        }
                    }, 350);
                }
            });
        }
    }

    /**
     * This method calls the coresponding function in javascript file.
     *
     * @param selection The function that must be called.
     */
    private static void selectionEvent(String selection) {
        // Start toggles selection mode and calls startSelecting or cancelSelecting to match the
        // new value.
        if ("start".equals(selection)) {
            if (selecting) {
                selecting = false;
                if (AppReferences.getCurrentWebView() != null)
                    AppReferences.getCurrentWebView().callFunction("javascript:cancelSelecting()");
            } else {
                selecting = true;
                if (AppReferences.getCurrentWebView() != null)
                    AppReferences.getCurrentWebView().callFunction("javascript:startSelecting()");
            }
            // The icon follows the flag: CustomKeyboard shows "stop" while selecting and "start"
            // otherwise.
            if (AppReferences.getKeyboard() != null)
                AppReferences.getKeyboard().changeSelectionIcon(selecting);
        } else if ("cut".equals(selection)) {
            if (AppReferences.getCurrentWebView() != null)
                AppReferences.getCurrentWebView().callFunction("javascript:cutSelection()");
            selecting = false;
            if (AppReferences.getKeyboard() != null)
                AppReferences.getKeyboard().changeSelectionIcon(selecting);
        } else if ("copy".equals(selection)) {
            if (AppReferences.getCurrentWebView() != null)
                AppReferences.getCurrentWebView().callFunction("javascript:copySelection()");
            selecting = false;
            if (AppReferences.getKeyboard() != null)
                AppReferences.getKeyboard().changeSelectionIcon(selecting);
        } else if ("paste".equals(selection)) {
            // Paste works only when the primary clip is plain text; in every other case the
            // selection is cancelled instead.
            if (App.getSelf() != null && App.getSelf().getClipboard().hasPrimaryClip() && App.getSelf().getClipboard().getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData.Item item = App.getSelf().getClipboard().getPrimaryClip().getItemAt(0);
                if (item != null && item.getText() != null) {
                    String paste = "";
                    for (int i = 0; i < item.getText().length(); i++)
                        paste += item.getText().charAt(i);
                    // Spaces are swapped for a marker before encoding, because URLEncoder would
                    // turn them into "+", and the marker then becomes "%20". For example, "a b&"
                    // becomes "a%20b%26". The encoded text has no quote or backslash characters,
                    // so it can sit in the double-quoted literal as is.
                    paste = URLEncoder.encode(paste.replaceAll(" ", "SsSpPpAaACcCeEe")).replaceAll("SsSpPpAaACcCeEe", "%20");
                    if (AppReferences.getCurrentWebView() != null)
                        AppReferences.getCurrentWebView().callFunction("javascript:pasteText(\"" + paste + "\")");
                    selecting = false;
                    if (AppReferences.getKeyboard() != null)
                        AppReferences.getKeyboard().changeSelectionIcon(selecting);
                }
            } else {
                selecting = false;
                if (AppReferences.getCurrentWebView() != null)
                    AppReferences.getCurrentWebView().callFunction("javascript:cancelSelecting()");
                if (AppReferences.getKeyboard() != null)
                    AppReferences.getKeyboard().changeSelectionIcon(selecting);
            }
        } else if ("delete".equals(selection)) {
            // Delete removes the selection in the editor and then leaves selection mode.
            if (AppReferences.getCurrentWebView() != null)
                AppReferences.getCurrentWebView().callFunction("javascript:deleteSelection()");
            selecting = false;
            if (AppReferences.getKeyboard() != null)
                AppReferences.getKeyboard().changeSelectionIcon(selecting);
        }
    }
}
