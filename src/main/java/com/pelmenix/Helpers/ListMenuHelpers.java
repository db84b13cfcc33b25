/*
 * Static state shared by the file explorer and the editor: a stack of opened folders with the
 * server they belong to, the list of opened files, and a stack of editor web views whose top is
 * the one shown. Helpers derive the current path, check sharing and refresh rules, and look up
 * opened files and their web views. FileManipulation pushes and removes web views and calls
 * removeFile when a file closes.
 */
package com.pelmenix.Helpers;

import android.text.TextUtils;
import android.view.View;

import com.pelmenix.Menu.BasicMenuItem;
import com.pelmenix.Menu.Server;
import com.pelmenix.leftMenu.File;
import com.pelmenix.leftMenu.FileFolder;
import com.pelmenix.leftMenu.Folder;
import com.pelmenix.leftMenu.ShareType;
import com.pelmenix.widget.CustomWebView;
import com.pelmenix.widget.ListMenuFooter;
import com.pelmenix.widget.ListMenuLayout;
import com.pelmenix.widget.MenuItemLayout;

import java.util.ArrayList;
import java.util.Stack;

public class ListMenuHelpers
{
    public static View lastClicked = null;
    public static boolean oneIsOpening = false;
    public static boolean blockFileExplorer = false;
    public static ListMenuLayout listLayout = null;
    /**
     * Top is the folder shown; getCurrentPath casts it to Folder and isOpenedFolderShared to
     * FileFolder, so only such items may be pushed.
     */
    public static Stack<BasicMenuItem> openedFolderList = new Stack<BasicMenuItem>();
    public static Server openedServer = null;

    public static int openingServerID = 0;
    public static MenuItemLayout openingServerView = null;
    public static Server openingServerItem = null;

    public static ArrayList<File> openedFiles = new ArrayList<File>();
    public static ListMenuFooter listMenuFooter = null;
    /**
     * Ordered by recency: the top is the visible web view and the one below it is shown when the
     * top closes.
     */
    public static Stack<CustomWebView> openedWebViews = new Stack<CustomWebView>();

    /**
     * Path used when no folder is opened; removeFolderFromPath trims it.
     */
    public static String currentPath = null;
    
    public static boolean skipRefreshing()
    {
        if (getOpenedServerID() == -4 && ListMenuHelpers.openedFolderList.size() == 1)
        {
            // server -4 with a single opened folder is not refreshed
            return true;
        }
        
        return false;
    }

    /**
     * Gives 0 when no server is opened, which cannot be told apart from an opened server whose ID
     * is 0.
     */
    public static int getOpenedServerID()
    {
        return ListMenuHelpers.openedServer == null ? 0 : ListMenuHelpers.openedServer.getServerID();
    }

    public static String getCurrentPath() // path of the top opened folder ending in "/", or currentPath when none is opened
    {
        String path;
        if(ListMenuHelpers.openedFolderList.size() == 0)
        {
            path = ListMenuHelpers.currentPath == null ? "" : ListMenuHelpers.currentPath;
        }
        else
        {
            // A folder with a null filePath maps to "/", and "a/b" becomes "a/b/".
            path = ((Folder)ListMenuHelpers.openedFolderList.peek()).filePath;
            if(path == null)
            {
                path = "/";
            }
            else if(!path.endsWith("/"))
            {
                path += "/";
            }
        }
        
        return path;
    }

    public static boolean isOpenedFolderShared()
    {
        // False when no folder is opened.
        return ListMenuHelpers.openedFolderList.size() != 0 && ((FileFolder)ListMenuHelpers.openedFolderList.peek()).getSharedType() != ShareType.NOT_SHARED;
    }

    public static void removeFolderFromPath(String folderName)
    {
        // Cuts at the last segment named folderName, not at a part of another segment: "/ab/b/"
        // with "b" gives "/ab/". Throws if currentPath is null. Server -4 is left unchanged.
        if(ListMenuHelpers.currentPath.contains(folderName))
        {
            if(ListMenuHelpers.getOpenedServerID() != -4)
            {
                // Example: currentPath "/a/b/c" becomes "/a/b/c/", the last "/b/" is at index 2,
                // and substring(0, 3) gives "/a/". If the name occurs only inside a segment, such
                // as "b" in "/abc", lastIndexOf is -1 and the path becomes "".
                ListMenuHelpers.currentPath = ListMenuHelpers.currentPath.substring(0, (ListMenuHelpers.currentPath + "/").lastIndexOf("/" + folderName + "/") + 1);
            }
        }
    }
    
    public static File fileExists(String path, int serverID)
    {
        // Linear search returning the first match, or null; TextUtils.equals treats two null paths
        // as equal.
        for(File f : ListMenuHelpers.openedFiles) 
        {
            // Matches on path and serverID each, so path "x1" on server 2 and "x" on server 12 differ.
            if(TextUtils.equals(f.getPath(), path) && f.serverID == serverID)
            {
                return f;
            }
        }
        
        return null;
    }
    
    public static void removeFile(File f)
    {
        // Removes the registered entry with the same path and server, which may be a different
        // object from f; the layout is refreshed even when nothing was registered.
        File existingFile = ListMenuHelpers.fileExists(f.filePath, f.serverID);
        if(existingFile != null)
        {
            ListMenuHelpers.openedFiles.remove(existingFile);
        }

        f.refreshLayout();
    }

    public static CustomWebView getWebViewForFile(File f)
    {
        for(CustomWebView wv : ListMenuHelpers.openedWebViews)
        {
            // Matches by identity, not by path; gives null when the file has no web view.
            if(wv.getFile() == f)
            {
                return wv;
            }
        }

        return null;
    }

}
