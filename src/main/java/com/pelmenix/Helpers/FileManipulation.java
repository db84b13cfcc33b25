/*
 * Keeps a static clipboard of explorer items for cut, copy and paste, counts running downloads and
 * uploads to drive the explorer footer's loader, and coordinates opening, focusing, saving and
 * closing of editor files shown in web views. Cut and copy record the items along with a
 * deleteAfter flag, and pasteFiles chooses a move or a copy from that flag, so a paste must follow
 * one of those calls. Open files are tracked through state shared with ListMenuHelpers: the
 * openedFiles list and the openedWebViews stack, whose top is the web view on screen. Saving asks
 * the editor page for its content through a JavaScript call, then calls save on the file after a
 * fixed 500 ms delay.
 */
package com.pelmenix.Helpers;

import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmenix.MainScreen;
import com.pelmenix.Tab.Tab;
import com.pelmenix.Utilities.Utils;
import com.pelmenix.leftMenu.File;
import com.pelmenix.leftMenu.FileFolder;
import com.pelmenix.widget.CustomWebView;
import com.pelmenix.widget.Dialog;

import java.util.ArrayList;
import java.util.List;

public class FileManipulation
{
    private static final String TAG = "File";

    /**
     * Number of downloads in progress; the loader starts when this goes from 0 to 1 and stops when
     * it falls back to 0.
     */
    private static int downloadNumber = 0;
    private static int uploadNumber = 0;
    /**
     * Items on the clipboard; emptied on every new cut or copy and after each paste.
     */
    private static List<FileFolder> filesToPaste = new ArrayList<FileFolder>();
    /**
     * True when the clipboard holds a cut (move), false for a copy; set by cutFiles or copyFiles
     * and read by pasteFiles.
     */
    private static boolean deleteAfter = false;

    /**
     * Single-item form: the item is added whatever its type or open state, unlike the list form.
     */
    private static void addFilesToClipboard(FileFolder file)
    {
        // Unmarks items from an earlier cut before the list is cleared; clearing first would leave
        // them marked as cut with no way to reach them.
        uncutSelected();

        filesToPaste.clear();
        // The public cut and copy methods set deleteAfter before calling here, so the flag always
        // describes the current operation.
        if(FileManipulation.deleteAfter)
        {
            file.cut();
        }
        filesToPaste.add(file);
        AppReferences.getFileExplorer().getFooter().enablePaste();
    }

    private static void addFilesToClipboard(List<FileFolder> files)
    {
        uncutSelected();

        filesToPaste.clear();

        for(FileFolder f : files)
        {
            // Only entries of type 0 that are File instances are taken and others are skipped, so
            // a list with no such entries leaves the clipboard empty while paste is still enabled.
            if(f.getType() == 0 && f instanceof File)
            {
                filesToPaste.add(f);
                if(FileManipulation.deleteAfter)
                {
                    // Opened files still go on the clipboard but are not marked cut; cutPasteFiles
                    // skips them as well.
                    if(!f.isOpened)
                    {
                        f.cut();
                    }
                }
            }
        }

        AppReferences.getFileExplorer().getFooter().enablePaste();
    }

    public static void cutFiles(FileFolder file)
    {
        FileManipulation.deleteAfter = true;
        addFilesToClipboard(file);
    }
    public static void cutFiles(List<FileFolder> files)
    {
        FileManipulation.deleteAfter = true;
        addFilesToClipboard(files);
    }
    public static void copyFiles(FileFolder file)
    {
        FileManipulation.deleteAfter = false;
        addFilesToClipboard(file);
    }
    public static void copyFiles(List<FileFolder> files)
    {
        FileManipulation.deleteAfter = false;
        addFilesToClipboard(files);
    }

    /**
     * If the clipboard is empty, this only clears state and disables paste.
     */
    public static void pasteFiles()
    {
        if(FileManipulation.deleteAfter)
        {
            cutPasteFiles();
        }
        else
        {
            copyPasteFiles();
        }
    }

    private static void cutPasteFiles()
    {
        for(FileFolder f : filesToPaste)
        {
            // Opened files are not moved, yet removeSelected below drops them from the clipboard
            // with the rest.
            if(!f.isOpened)
            {
                AppReferences.getFileExplorer().cutPasteItem(f);
            }
        }

        // Unmarks and empties the clipboard, so each cut can be pasted only once.
        removeSelected();

        AppReferences.getFileExplorer().getFooter().disablePaste();
    }

    private static void copyPasteFiles()
    {
        for(FileFolder f : filesToPaste)
        {
            // Each item is added without a move; the clipboard is emptied afterwards, so a copy
            // also pastes once.
            AppReferences.getFileExplorer().addItem(f);
        }

        removeSelected();

        AppReferences.getFileExplorer().getFooter().disablePaste();
    }

    public static void removeSelected()
    {
        uncutSelected();

        filesToPaste.clear();
    }

    private static void uncutSelected()
    {
        for(FileFolder f : filesToPaste)
        {
            if(f != null)
            {
                f.unCut();
            }
        }
    }

    public static void startedDownloadFile()
    {
        FileManipulation.downloadNumber++;
        // With two downloads the counter goes 1 then 2, so the loader starts once; it is stopped
        // only when both have finished. The counter changes even when the footer is null.
        if(AppReferences.getFileExplorer().getFooter() != null && FileManipulation.downloadNumber == 1)
        {
            AppReferences.getFileExplorer().getFooter().startLoader();
        }
    }

    public static void finishedDownloadFile()
    {
        // Each call must pair with an earlier startedDownloadFile, or the count no longer reaches
        // 0 when the last download ends.
        FileManipulation.downloadNumber--;
        if(AppReferences.getFileExplorer().getFooter() != null && FileManipulation.downloadNumber == 0)
        {
            AppReferences.getFileExplorer().getFooter().stopLoader("Downloaded!");
        }
    }

    public static void startedUploadFile()
    {
        // Uploads keep their own counter but drive the same footer loader as downloads.
        FileManipulation.uploadNumber++;
        if(AppReferences.getFileExplorer().getFooter() != null && FileManipulation.uploadNumber == 1)
        {
            AppReferences.getFileExplorer().getFooter().startLoader();
        }
    }

    public static void finishedUploadFile()
    {
        FileManipulation.uploadNumber--;
        if(AppReferences.getFileExplorer().getFooter() != null && FileManipulation.uploadNumber == 0)
        {
            AppReferences.getFileExplorer().getFooter().stopLoader("Finished upload!");
        }
    }

    public static void saveCurrentFile(final FileFolder.Callback callback)
    {
        // The file is captured now, so switching files during the delay still saves this one.
        final File currentFile = AppReferences.getCurrentWebView().getFile();
        AppReferences.getCurrentWebView().callFunction("javascript:window.JSInterface.getContent(getContentOfFile())");
        // after it calls function getContentOfFile and that function calls JSInterface getContent to get the content of editor (JS code actually)
        Handler handler = new Handler();
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one. The 500 ms delay gives the page time to hand back its content before save runs.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                currentFile.save(callback);
            }
        }, 500);
    }

    public static void saveCurrentFileAs(final FileFolder.Callback callback, final String path)
    {
        final File currentFile = AppReferences.getCurrentWebView().getFile();
        AppReferences.getCurrentWebView().callFunction("javascript:window.JSInterface.getContent(getContentOfFile())");
        // after it calls function getContentOfFile and that function calls JSInterface getContent to get the content of editor (JS code actually)
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                currentFile.saveAs(callback, path);
            }
        }, 500);
    }

    /**
     * Unlike the two methods above, passes the file's path to getContent and uses the file's own
     * web view when it has one, falling back to the current web view.
     */
    public static void saveFileAs(final FileFolder.Callback callback, final String path, final File currentFile)
    {
        if(currentFile.getWebView() != null)
        {
            currentFile.getWebView().callFunction("javascript:window.JSInterface.getContent(getContentOfFile(), " + toJsStringLiteral(currentFile.getPath()) + ")");
        }
        else
        {
            AppReferences.getCurrentWebView().callFunction("javascript:window.JSInterface.getContent(getContentOfFile(), " + toJsStringLiteral(currentFile.getPath()) + ")");
        }
        // after it calls function getContentOfFile and that function calls JSInterface getContent to get the content of editor (JS code actually)
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                currentFile.saveAs(callback, path);
            }
        }, 500);
    }

    private static String toJsStringLiteral(String value)
    {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder("\"");
        for(int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '/' || c == '.' || c == '_' || c == '-')
            {
                sb.append(c);
            }
            else
            {
                // Escapes each UTF-16 char separately, so a surrogate pair becomes two escapes,
                // which JavaScript reads back as the same character.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('"');
        return sb.toString();
    }

    public static void fileGotFocused(File f)
    {
        fileGotFocused(f, null);
    }
    /**
     * Brings f's web view to the top of the stack and shows it, using webv when given and
     * otherwise looking it up by file.
     */
    public static void fileGotFocused(File f, CustomWebView webv)
    {
        AppReferences.getRightMenu().setItemsActive(f);

        CustomWebView wv;

        if(webv == null)
        {
            wv = ListMenuHelpers.getWebViewForFile(f);
        }
        else
        {
            wv = webv;
        }

        if(ListMenuHelpers.openedWebViews != null)
        {
            if(ListMenuHelpers.openedWebViews.size() != 0)
            {
                // A web view already on top is already shown, so nothing further runs, including
                // the checked-out label and the tab update.
                if(wv != ListMenuHelpers.openedWebViews.peek())
                {
                    // Removing and then adding moves wv to the top without duplicating it;
                    // closeFile relies on the top being the visible view.
                    ListMenuHelpers.openedWebViews.remove(wv);
                    ListMenuHelpers.openedWebViews.add(wv);

                    FileManipulation.setCheckedOutBy(f.getCheckedOutBy());
                    AppReferences.getRightMenu().refreshItemsForWebView(wv); //MARK: when we click tab to open the file

                    ((MainScreen)AppReferences.getContext()).showFile(wv, true);
                    AppReferences.getTabController().setTopTab(f);

                    if(AppReferences.isMobilePhone)
                    {
                        ((MainScreen) AppReferences.getBaseActivity()).toggleScreen(0);
                    }
                }
            }
        }
    }

    public static void fileGotClosed(final File f, final Tab t)
    {
        fileGotClosed(f, t, false, false);
    }
    public static void fileGotClosed(final File f, final Tab t, boolean closeNext, boolean exit)
    {
        // A full name ending in '*' goes through the base activity's closeFile dialog first and is
        // closed only on success; otherwise it closes at once. An empty name also takes the dialog
        // path, since lastIndexOf gives -1 and length - 1 is -1.
        if (f.getFullName().lastIndexOf("*") == f.getFullName().length() - 1)
        {
            AppReferences.getBaseActivity().hideSoftKeyboard();

            AppReferences.getBaseActivity().closeFile(f, new Dialog.Callback()
            {
                @Override
                public void onSuccess()
                {
                    closeFile(f, t, closeNext, exit);
                }

                @Override
                public void onFailure()
                {

                }
            });
        }
        else
        {
            closeFile(f, t, closeNext, exit);
        }
    }

    /**
     * Registers the file and a new web view at once, but the stack reorder, menu update, callback
     * and tab are done only when the page finishes loading.
     */
    public static void fileGotOpened(final File file, final String content, final FileFolder.Callback callback)
    {
        file.setContent(content);
        ListMenuHelpers.openedFiles.add(file);
        CustomWebView wv = new CustomWebView(AppReferences.getContext(), file);
        // Pushed before loading so getWebViewForFile finds it in the meantime; onPageFinished
        // moves it back to the top in case other views were pushed while it loaded.
        ListMenuHelpers.openedWebViews.add(wv);
        wv.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                ListMenuHelpers.openedWebViews.remove(wv);
                ListMenuHelpers.openedWebViews.add(wv);

                FileManipulation.setCheckedOutBy(file.getCheckedOutBy());
                AppReferences.getRightMenu().setItemsActive(file);
                AppReferences.getRightMenu().refreshItemsForWebView(wv);

                wv.requestFocus();

                if(AppReferences.isMobilePhone)
                {
                    ((MainScreen) AppReferences.getBaseActivity()).toggleScreen(0);
                }

                wv.setMode();
                ((MainScreen)AppReferences.getBaseActivity()).showWebView(wv, true);
                wv.requestFocus();

                // The callback runs before the tab is added and before file.gotOpened.
                if(callback != null)
                {
                    callback.onSuccess();
                }

                AppReferences.getTabController().addTab(file);
                file.gotOpened();
            }
        });

        // The content is embedded in generated HTML, loaded with android_asset/cmtouch as base URL
        // so the page's relative references resolve there.
        String html = Utils.getCmHtmlStringForContent(file.getContent());
        wv.loadDataWithBaseURL("file:///android_asset/cmtouch/", html, "text/html", "UTF-8", null); //MARK: open file
    }

    /**
     * If f's web view is on top, the one below it is shown; when it is the only one or exit is
     * set, the last web view is removed and the right menu and label are cleared. If it is not on
     * top, it is only removed from the stack.
     */
    public static void closeFile(File f, final Tab t, boolean closeNext, boolean exit)
    {
        CustomWebView wv = ListMenuHelpers.getWebViewForFile(f);
        if(ListMenuHelpers.openedWebViews.size() != 0)
        {
            if(wv == ListMenuHelpers.openedWebViews.peek())
            {
                // Example: with stack [A, B], closing B shows A; with [B], or when exiting, the
                // last web view is removed.
                if(ListMenuHelpers.openedWebViews.size() > 1 && !exit)
                {
                    if(AppReferences.getContext() instanceof MainScreen)
                    {
                        ((MainScreen)AppReferences.getContext()).showWebView(ListMenuHelpers.openedWebViews.get(ListMenuHelpers.openedWebViews.size() - 2), false);
                    }
                    else
                    {
                        // Returning here leaves the file, its tab and its web view all still
                        // registered.
                        return;
                    }
                }
                else
                {
                    if(AppReferences.getContext() instanceof MainScreen)
                    {
                        ((MainScreen)AppReferences.getContext()).removeLastWebView();

                        AppReferences.getRightMenu().setItemsInactive();
                        FileManipulation.setCheckedOutBy(null);
                    }
                    else
                    {
                        return;
                    }
                }
            }
        }

        ListMenuHelpers.openedWebViews.remove(wv);
        // The given tab is removed directly; without one the tab is found from the file.
        if(t == null)
        {
            AppReferences.getTabController().removeTab(f);
        }
        else
        {
            AppReferences.getTabController().removeTab(t);
        }

        if(closeNext)
        {
            AppReferences.getTabController().removeAllTabs(exit);
        }

        f.close();
        ListMenuHelpers.removeFile(f);

        // The activity finishes only when exiting and no opened files remain.
        if(exit && ListMenuHelpers.openedFiles.size() == 0)
        {
            AppReferences.getBaseActivity().finish();
        }
    }

    /**
     * Posts to the UI thread so any caller can update the label. Null or empty hides it; any other
     * value shows "Checked out by " plus the name. Exceptions thrown while posting are swallowed,
     * leaving the label as it was.
     */
    public static void setCheckedOutBy(final String checkedOutBy)
    {
        try
        {
            AppReferences.getBaseActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(checkedOutBy == null || "".equals(checkedOutBy))
                    {
                        AppReferences.getCheckedOutByView().setVisibility(View.GONE);
                        AppReferences.getCheckedOutByView().requestLayout();
                    }
                    else
                    {
                        AppReferences.getCheckedOutByView().setVisibility(View.VISIBLE);
                        AppReferences.getCheckedOutByView().setText("Checked out by " + checkedOutBy);
                        AppReferences.getCheckedOutByView().requestLayout();
                    }
                }
            });
        }
        catch(Exception e){}
    }
}
