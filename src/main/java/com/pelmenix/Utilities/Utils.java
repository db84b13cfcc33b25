/*
 * Static helpers for the app's screens, file transfers, permissions display and embedded code
 * editor. Editor styling is a two-step flow: createCss turns a JSON syntax theme into CSS text
 * kept in app storage under "css", and getCmHtmlStringForContent later reads it through getCss
 * while filling the raw HTML template, so a theme saved earlier changes every page built
 * afterwards. The permission helpers share one layout rule: ChmodBox children at indexes 1, 2 and
 * 3 of a group stand for the 4, 2 and 1 bits of one octal digit. The nested Mode class translates
 * between editor mode display names, mode types and encodings through arrays paired by index.
 */
package com.pelmenix.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;

import com.pelmenix.Application.App;
import com.pelmenix.ChmodBox;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.LoginBox;
import com.pelmenix.R;
import com.pelmenix.User.User;
import com.pelmenix.leftMenu.FileFolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Utils {

    /**
     * Checks the view itself before any ancestor, so a view carrying the id is returned as is; the
     * climb stops with null once getParent is no longer a View, which happens at the root of the
     * hierarchy.
     */
    public static View findParentRecursively(View view, int id)
    {
        if (view.getId() == id)
        {
            return view;
        }

        View parent = view.getParent() instanceof View ? (View)view.getParent() : null;

        return parent == null ? null : findParentRecursively(parent, id);
    }
    /**
     * Depth-first search comparing each tag's toString to the given text. A group's matching
     * descendants are added before the group itself, and the layout passed in is never tested.
     */
    public static List<View> findViewWithTag(ViewGroup layout, String tag) {
        List<View> allviews = new ArrayList<View>();
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = layout.getChildAt(i);
            if (v instanceof ViewGroup) {
                allviews.addAll(findViewWithTag((ViewGroup) v,tag));
            }
            if (v.getTag()!=null && v.getTag().toString().equals(tag))
                allviews.add(v);
        }
        return allviews;
    }

    /**
     * An unmeasured view (height 0) yields null. Otherwise the view's own drawing cache bitmap is
     * returned after the view is drawn into it.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = null;
        if(v.getMeasuredHeight() > 0) {
            v.setDrawingCacheEnabled(true);
            b = v.getDrawingCache();
            Canvas c = new Canvas(b);
            v.draw(c);
        }
        return b;
    }
    /**
     * Reads the private EdgeEffect fields mGlow and mEdge by reflection and tints both with
     * SRC_ATOP. If either field is absent, getDeclaredField throws before any tint is set, and the
     * exception is only printed.
     */
    public static void setEdgeEffectColor(Context ctx, int color) {

        EdgeEffect ee = new EdgeEffect(ctx);
        try {
            Field fglow = ee.getClass().getDeclaredField("mGlow");
            Field fedge = ee.getClass().getDeclaredField("mEdge");
            fedge.setAccessible(true);
            fglow.setAccessible(true);
            Drawable glow = (Drawable)fglow.get(ee);
            Drawable edge = (Drawable)fedge.get(ee);
            edge.setColorFilter(color,PorterDuff.Mode.SRC_ATOP);
            glow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The result is derived from the MD5 digest of the decimal text of size, so the same size
     * always gives the same string. Each of the 16 signed digest bytes is written in decimal with
     * its minus sign turned into "1", so a byte of -5 becomes "15" and 12 stays "12"; the length
     * therefore varies. Without MD5 the text of size * 3.5849 is returned instead.
     */
    public static String getRandomNumber(int size) {
        String hashText;
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            byte[] digest = m.digest(String.valueOf(size).getBytes());
            StringBuilder digits = new StringBuilder();
            for (byte element : digest)
                digits.append(String.format("%d", element).replaceAll("-", "1"));

            hashText = digits.toString();
        }
        catch (NoSuchAlgorithmException nsae) {
            hashText = String.valueOf(size * 3.5849);
        }
        return hashText;
    }
    /**
     * Null input gives "" but input that fails to decode gives null, so callers must handle both.
     * Decoded bytes are turned into text with the platform default charset.
     */
    public static String getStringFromB64(String b64) {
        byte[]   bytes;
        if (b64==null)
            return "";
        String str = null;
        try {
            bytes = Base64.decode(b64.getBytes(), Base64.DEFAULT);
            str = new String(bytes);
            str.getBytes("UTF-8");
        } catch (Exception ignored) {
            str = null;
        }

        return str;
    }
    public static String getStringFromFile(File file) {
        return null;
    }
    /**
     * Base64.DEFAULT inserts line breaks into long output and ends it with a newline, so the
     * result is not a single-line token. Null input gives "".
     */
    public static String getB64FromString(String str) {
        byte[]   bytes;
        if (str==null)
            return "";
        String str64 = null;
        try {
            bytes = Base64.encode(str.getBytes(), Base64.DEFAULT);
            str64 = new String(bytes);
        } catch (Exception ignored) {  ; }
        return str64;
    }
    /**
     * The bytes replace any file of the same name. Any failure shows an error on the base activity and returns
     * false. A name that resolves outside external storage also fails this way.
     */
    public static boolean saveB64toFile(String b64, String fn) {

        boolean success = true;
        byte[] fileBytes = Base64.decode(b64.getBytes(), Base64.DEFAULT);
        File baseDir = Environment.getExternalStorageDirectory();
        // The name is joined to the external storage root as text, so a name holding ".." or a
        // subfolder still needs the containment check below.
        File filePath = new File(baseDir + "/" + fn);
        try
        {
            // Checked before the stream is opened, so a rejected name never creates or truncates a
            // file.
            if (!isInsideDirectory(baseDir, filePath)) {
                throw new IOException("Invalid file name: " + fn);
            }
            FileOutputStream os = new FileOutputStream(filePath);
            os.write(fileBytes);
            os.flush();
            os.close();
        }
        catch (Exception e)
        {
            AppReferences.getBaseActivity().showError("Couldn't download file: " + fn);
            success = false;
        }

        return success;
    }
    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The added separator stops
     * a sibling such as base "/sdcard2" from passing for base "/sdcard". For fn "../x" the
     * canonical path leaves the base and the check fails. For an empty name the file is the base
     * itself, which lacks the trailing separator and also fails.
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }
    public static String getB64FromFile(File file) {
        return null;
    }
    /**
     * Returns null on any failure, including a missing file, so null means unreadable and not
     * empty.
     */
    public static String getStringFromFile (String filePath){
    	String ret = null;

    	try {
    		FileInputStream fin = new FileInputStream(new File(filePath));
    		ret = convertStreamToString(fin);

    		fin.close();
    	} catch ( Exception ignored) {  }

    	return ret;
    }
    /**
     * Every line gets "\n" appended, so the result ends in a newline even when the input did not,
     * and "\r\n" endings become "\n". A read error stops the loop and returns whatever text was
     * gathered up to that point.
     */
    private static String convertStreamToString(InputStream is) {
        /*
         * To convert the InputStream to String we use the BufferedReader.readLine()
         * method. We iterate until the BufferedReader return null which means
         * there's no more data to read. Each line will appended to a StringBuilder
         * and returned as String.
         */
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
        }
        return sb.toString();
    }
    /**
     * Token that getCmHtmlStringForContent replaces in the editor template with the escaped
     * content.
     */
    public static final String CM_HASH = "fdc7fdba5b6e33f2e2a968503e688c7ed_CM_6b6763f9eee43d6fb521eb53b1b58e8dfd4493e4";
    /**
     * Builds the editor page from raw resource R.raw.ca by replacing placeholder comments with the
     * user's font, size and tab settings. The content is substituted last, so content that happens
     * to contain a placeholder text is not rewritten by the earlier replacements.
     */
    public static String getCmHtmlStringForContent(String content) {
        String escapedInitial =  Html.escapeHtml(content);
        // escapeHtml of an empty string is empty, so this falls back to the original content.
        if(escapedInitial == null || "".equals(escapedInitial)) {
            escapedInitial = content;
        }
        String caHTML = convertStreamToString(AppReferences.getContext().getResources().openRawResource(R.raw.ca));
        caHTML = caHTML.replace("/*CSS-font-family-import*/", "font-family: " + User.getFontFamily()+ "; font-size: " +  User.getFontSize() + ";");
        caHTML = caHTML.replace("/*CM-options*/", "tabSize: " +  User.getTabSize() + ",");
        String css = getCss();
        // With a stored theme, its CSS is inserted and the template's built-in monokai theme
        // option is removed so the two do not compete. Without one, only the content is inserted.
        if(css != null && !"".equals(css)) {
            caHTML = caHTML.replace("/*CSS-style-import*/", getCss()).replace("theme: \"monokai\",", "").replace(CM_HASH, escapedInitial);
        } else {
            caHTML = caHTML.replace(CM_HASH, escapedInitial);
        }
        return caHTML;
    }
    /**
     * Expects an object of class names, each mapping pseudo names to objects of CSS properties.
     * For class "gutter", pseudo "keyword" and {"color":"red"} the output is "#editors .cm-keyword
     * .CodeMirror .gutter{color: red;}". The result overwrites whatever CSS was stored before.
     */
    public static void createCss(JSONObject syntax) {
        // Storing "" makes getCss return empty, which leaves the template's default theme in
        // place.
        if(syntax == null) { // no parameters
            App.getStorage().storeString("css", "");
            return;
        }
        String cssText = "";

        Iterator<String> names = syntax.keys();
        while(names.hasNext()) {
            String className = names.next();
            JSONObject classes = syntax.optJSONObject(className);
            // Class entries whose value is not an object are skipped without output.
            if(classes == null) {
                continue;
            }

            Iterator<String> pseudos = classes.keys();
            while (pseudos.hasNext()) {
                String pseudoName = pseudos.next();
                // The "attrname" key is skipped and never becomes a rule.
                if("attrname".equals(pseudoName)) {
                    continue;
                }
                String selector = "#editors .cm-" + pseudoName;
                // "default" targets the editor container itself instead of a cm- class. So class
                // "CodeMirror" with pseudo "default" gives "#editors .CodeMirror {".
                if("default".equals(pseudoName)) {
                    selector = "#editors";
                }
                if("CodeMirror".equals(className)) {
                    cssText += selector + " .CodeMirror {";
                } else {
                    cssText += selector + " .CodeMirror ." + className + "{";
                }
                // The selector and its opening brace are already appended here. When the value is
                // not an object, the rule is closed empty before the loop continues.
                JSONObject pseudoRules = classes.optJSONObject(pseudoName);
                if(pseudoRules == null) {
                    cssText += "}";
                    continue;
                }
                Iterator<String> propertyNames = pseudoRules.keys();
                while (propertyNames.hasNext()) {
                    String propertyName = propertyNames.next();
                    String propertyValue = pseudoRules.optString(propertyName);
                    if(propertyName == null || propertyValue == null) continue;
                    cssText += propertyName + ": " + propertyValue + ";";
                }
                cssText += "}";
            }

        }
        App.getStorage().storeString("css", cssText);
    }
    public static String getCss() {
        return App.getStorage().readString("css", "");
    }
    /**
     * Returns 0 both for a non-color background and for a fully transparent color, so callers
     * cannot tell the two apart.
     */
    public static int getBackgroundColor(View view) {
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable)
            return ((ColorDrawable) background).getColor();
        return 0;
    }
    /**
     * Views other than LoginBox are left untouched. A LoginBox whose id is not listed gets an
     * empty hint.
     */
    public static void setHint(View v, Context ctx){
        if  (!(v instanceof  LoginBox))
            return;
        LoginBox lb =(LoginBox)v;
        String newhint ;
        switch (v.getId()) {
            case R.id.signin_email:
                newhint = "E-mail";
                break;
            case R.id.signin_password:
                newhint = "Password";
                break;
            case R.id.signup_name:
                newhint = "Name";
                break;
            case R.id.signup_email:
                newhint = "E-mail";
                break;
            case R.id.signup_password:
                newhint = "Password";
                break;
            case R.id.signup_verify:
                newhint = "Verify Password";
                break;
            default:
                newhint = "";
                break;
        }
        lb.setHint(newhint);
    }
    public static void removeHint(View v){
        if  (!(v instanceof  LoginBox))
            return;
        ((LoginBox)v).setHint("");
    }
    /**
     * Returns 0 for any id not listed, which is not a valid drawable resource.
     */
    public static int getViewDrawable(View v, boolean hasFocus ){
        int id=0;
        switch (v.getId()) {
            case R.id.signin_email:
                id = (hasFocus ? R.drawable.mail_icon_active : R.drawable.mail_icon_inactive);
                break;
            case R.id.signin_password:
                id = (hasFocus ? R.drawable.pass_icon_active : R.drawable.pass_icon_inactive);
                break;
            case R.id.signup_name:
                id = (hasFocus ? R.drawable.user_icon_active : R.drawable.user_icon_inactive);
                break;
            case R.id.signup_email:
                id = (hasFocus ? R.drawable.mail_icon_active : R.drawable.mail_icon_inactive);
                break;
            case R.id.signup_password:
                id = (hasFocus ? R.drawable.pass_icon_active : R.drawable.pass_icon_inactive);
                break;
            case R.id.signup_verify:
                id = (hasFocus ? R.drawable.pass_icon_active : R.drawable.pass_icon_inactive);
                break;
        }
        return id;
    }
    /**
     * True only for a LoginBox with one of the two sign-in ids; sign-up boxes return false.
     */
    public static boolean isSignInBox(View v){
        if (!(v instanceof  LoginBox ))  return  false;
        switch (v.getId()) {
            case R.id.signin_email: return true;
            case R.id.signin_password: return true;
            default: return false;
        }
    }
    /**
     * Adds up one octal digit from the ChmodBox children at indexes 1, 2 and 3, worth 4, 2 and 1.
     * Boxes at any other index count for nothing. With boxes 1 and 3 clicked the result is "5";
     * with none it is "0".
     */
    public static String getChmod(ViewGroup chmodGroup){
        int chmod = 0;
        for (int i = 0; i < chmodGroup.getChildCount(); i++) {
            if (!(chmodGroup.getChildAt(i) instanceof ChmodBox))
                continue;
            ChmodBox v = (ChmodBox)chmodGroup.getChildAt(i);
            if (!v.getIsClicked())
                continue;
            if ( i== 1) chmod+=4;
            if ( i== 2) chmod+=2;
            if ( i== 3) chmod+=1;

        }
        return Integer.toString(chmod);
    }
    /**
     * Inverse of getChmod for one octal digit: only the 4, 2 and 1 bits are read. For 6, boxes 1
     * and 2 are set and box 3 is cleared. Any ChmodBox at index 0 or above 3 is always cleared.
     */
    public static void setChmodLayout(int chmod, ViewGroup chmodGroup){

        int read = chmod & 4;
        int write = chmod & 2;
        int execute = chmod & 1;
        for (int i = 0; i < chmodGroup.getChildCount(); i++) {
            if (!(chmodGroup.getChildAt(i) instanceof ChmodBox))
                continue;
            ChmodBox v = (ChmodBox)chmodGroup.getChildAt(i);
             if ( i== 1   && read!=0 &&  v!=null)
                 {v.setIsClicked(true); continue;}
            if ( i== 2 && write!=0 &&  v!=null)
                {v.setIsClicked(true); continue;}
            if ( i== 3 && execute!=0 &&  v!=null)
                {v.setIsClicked(true); continue;}
            if (v!=null)
                v.setIsClicked(false);
        }
    }
    /**
     * The permission is held as a decimal number whose digits are the octal digits, so 755 splits
     * into 7, 5 and 5 and a folder of type 1 becomes "d rwx r-x r-x". Zero short-circuits to all
     * dashes.
     */
    public static String makeChmodText(FileFolder file){
        String ret="";
        if (file.getType()==1) ret = "d ";
        else ret="- ";
        int chmod= file.getChmod();
        if (chmod==0)
            {ret+="--- --- ---";  return ret;}
        ret +=chmodFromInt(chmod/100)+ " ";
        chmod=chmod%100;
        ret +=chmodFromInt(chmod/10)+ " ";
        chmod=chmod%10;
        ret +=chmodFromInt(chmod);
        return ret;
    }
    /**
     * Only the low three bits are used, so 6 gives "rw-" and 0 gives "---".
     */
    public static String chmodFromInt(int chmodInt){
        String ret="";
        int read = chmodInt & 4;
        int write = chmodInt & 2;
        int execute = chmodInt & 1;
        if (read!=0)
            ret+="r";
         else ret+="-";
        if (write!=0)
            ret+="w";
        else ret+="-";
        if (execute!=0)
            ret+="x";
        else ret+="-";
        return ret;
    }
    /**
     * The icon is looked up by name as a drawable in package com.pelmenix. A name with no matching
     * resource (getIdentifier returns 0) falls back to the default icon.
     */
    public static int getIconId(Context ctx, String fileName) {
        int resourceId = ctx.getResources().getIdentifier(getIconName(fileName), "drawable", "com.pelmenix");
        if(resourceId == 0) {
            resourceId = ctx.getResources().getIdentifier("icon_default_active", "drawable", "com.pelmenix");
        }

        return resourceId;
    }
    /**
     * pos > 0 sends names starting with their only dot, such as ".bashrc", to the default icon.
     * "a.PHP" becomes "icon_php", and "a." becomes "icon_", which then falls back in getIconId.
     */
    private static String getIconName(String fileName){
        String iconName="icon_default_active";
        int pos = fileName.lastIndexOf('.');
        if (pos>0)  iconName="icon_" + fileName.substring(pos+1).toLowerCase();
        return iconName;
    }
    /**
     * One shared instance is handed out. The null check in the getter rebuilds it only if the
     * field is ever cleared.
     */
    private static CompareItemByTitle mComparator = new CompareItemByTitle();
    public static CompareItemByTitle getComparator() {
        if (mComparator==null)
            mComparator=new CompareItemByTitle();

        return mComparator;
    }
    /* Params */
    private static String[] invalidExtensions = { "aif", "iff", "m3u", "m4a", "mid", "mp3", "mpa", "ra", "wav", "wma", "3g2", "3gp", "asf", "asx", "avi", "flv", "m4v", "mov", "mp4", "mpg", "rm", "srt", "swf", "vob", "wmv", "3dm", "3ds", "max", "obj", "bmp", "dds", "gif", "jpg", "jpeg", "png", "psd", "pspimage", "tga", "thm", "tif", "tiff", "yuv", "ai", "eps", "ps", "svg", "apk", "app", "exe", "dem", "gam", "nes", "rom", "dwg", "dxf", "crx", "plugin", "7z", "cbr", "deb", "gz", "pkg", "rar", "rpm", "sitx", "gz", "zip", "zipx", "bin", "cue", "dmg", "iso", "mdf", "toast", "vcd", "crdownload", "ics", "msi", "part", "torrent" };
    
    /**
     * The match is exact and case-sensitive, so "jpg" is refused but "JPG" counts as openable.
     */
    public static boolean canBeOpened(String ext) {
    	for( String str : invalidExtensions) {
    		if ( ext.equals(str)) return false;
    	}
    	return true;
    }
    
    /* Encodings and editor modes */
    public static class Mode {
    	private static final String[] encoding = new String[] {"Big5","EUC-KR","GB2312","ISO 8859-1","ISO 8859-2","ISO 8859-3","ISO 8859-4","ISO 8859-5","ISO 8859-6","ISO 8859-7","ISO 8859-8","ISO 8859-9","ISO 8859-13","ISO 8859-14","ISO 8859-15","OEM 720","OEM 737","OEM 775","OEM 850","OEM 855","OEM 857","OEM 858","OEM 860","OEM 861","OEM 862","OEM 863","OEM 865","OEM 866","OEM 869","OEM-US","Shift-JIS","TIS-620","Windows 949","Windows-1250","Windows-1251","Windows-1252","Windows-1253","Windows-1254","Windows-1255","Windows-1256","Windows-1257","Windows-1258","UTF-8" } ;
		/**
		 * Paired by index with mode: the display name at a position maps to the mode type at the
		 * same position.
		 */
		private static final String[] modeNames = new String[]{"APL","ASP.NET","Asterisk","C","C++","Cobol","Java","C#","Clojure","CoffeeScript","Common Lisp","CSS","Cython","D","diff","DTD","ECL","Embedded Javascript","Erlang","Fortran","Gas","GitHub Flavored Markdown","GO","Groovy","HAML","Haskell","Haxe","HTML","HTTP","Jade","JavaScript","JavaServer Pages","JSON","Jinja2","LaTeX","LESS","LiveScript","Lua","MariaDB","Markdown (GitHub-flavour)","mIRC","Nginx","NTriples","OCaml","Octave","Pascal","Perl","PHP","PHP(HTML)","Pig","Plain Text","Properties files","Python","R","reStructuredText","Ruby","Rust","Sass","Scala","Scheme","SCSS","Shell","Sieve","Smalltalk","Smarty","SmartyMixed","SPARQL","SQL","sTeX","Tcl","TiddlyWiki ","Tiki wiki","TOML","Turtle","TypeScript","VB.NET","VBScript","Velocity","Verilog","XML","HTML/XML","XQuery","YAML","Z80"};
		/**
		 * Several names share a type (for example "clike"), and "Plain Text" maps to the literal
		 * string "null".
		 */
		private static final String[] mode = new String[]{"apl","htmlembedded","asterisk","clike","clike","cobol","clike","clike","clojure","coffeescript","commonlisp","css","python","d","diff","dtd","ecl","htmlembedded","erlang","fortran","gas","gfm","go","groovy","haml","haskell","haxe","htmlmixed","http","jade","javascript","htmlembedded","javascript","jinja2","stex","less","livescript","lua","sql","markdown","mirc","nginx","ntriples","ocaml","octave","pascal","perl","php","php","pig","null","properties","python","r","rst","ruby","rust","sass","clike","scheme","css","shell","sieve","smalltalk","smarty","smartymixed","sparql","sql","stex","tcl","tiddlywiki","tiki","toml","turtle","javascript","vb","vbscript","velocity","verilog","xml","xml","xquery","yaml","z80"};
		public static String[] getEncodingList() {
			return encoding;
		}
		public static String[] getModeNames() {
			return modeNames;
		}
		/**
		 * The match ignores case. An unknown encoding returns 0, the same index as the first
		 * entry, so a miss cannot be told from "Big5".
		 */
		public static int getPositionOfEncoding(String str) {
	    	String lowerName = str.toLowerCase();
	    	int position = -1;
	    	for( String item : encoding) {
	    		position ++;
	    		if ( item.toLowerCase().equals(lowerName)) 
	    			return position;
	    	}
	    	return 0;
		}
		/**
		 * Unknown display names give "" rather than a mode type.
		 */
		public static String getModeTypeFromName(String str) {
	    	String lowerName = str.toLowerCase();
	    	int position = -1;
	    	for( String item : modeNames) {
	    		position ++;
	    		if ( item.toLowerCase().equals(lowerName)) 
	    			return  Utils.Mode.mode[position];
	    	}
	    	return "";
		}
		/**
		 * The first match wins, so a shared type such as "clike" maps back to "C". Unknown types
		 * give "".
		 */
		public static String getModeNameFromType(String str) {
	    	String lowerName = str.toLowerCase();
	    	int position = -1;
	    	for( String item : mode) {
	    		position ++;
	    		if ( item.toLowerCase().equals(lowerName)) 
	    			return modeNames[position];
	    	}
	    	return "";
		}
		/**
		 * Like getPositionOfEncoding, a miss returns 0, which is also the position of the first
		 * mode name.
		 */
		public static int getPositionOfMode(String str) {
	    	String lowerName = str.toLowerCase();
	    	int position = -1;
	    	for( String item : modeNames ) {
	    		position ++;
	    		if ( item.toLowerCase().equals(lowerName)) 
	    			return position;
	    	}
	    	return 0;
		}
	    /**
	     * Only "js" and "html" are mapped directly. Any other extension is compared with the
	     * display names, so "css" gives "css" and "java" gives "clike", while "py" matches nothing
	     * and gives "".
	     */
	    public static String getModeForExtension(String extension) {
	    	String extL = extension.toLowerCase();
    		if ("js".equals(extL))
    			return "javascript";
    		else if("html".equals(extL))
    			return "htmlmixed";
    		else {
		    	int position = -1;
		    	for( String item : modeNames ) {
		    		position ++;
		    		if ( item.toLowerCase().equals(extL)) 
		    			return mode[position];
		    	}
		    	return "";
    		}
	    }
    }
}
