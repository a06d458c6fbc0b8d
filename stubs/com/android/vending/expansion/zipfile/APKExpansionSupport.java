// Small working replacement for the APK-expansion zip library, which no registry here serves:
// it finds the app's expansion files in the shared storage's obb folder.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {

    /** Opens main.<mainVersion>.<package>.obb and, above 0, patch.<patchVersion>.<package>.obb, those that exist. */
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion)
            throws IOException {
        String packageName = context.getPackageName();
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        List<File> files = new ArrayList<File>();
        // The patch comes first, so that its entries override the main file's.
        if (patchVersion > 0) {
            files.add(new File(dir, "patch." + patchVersion + "." + packageName + ".obb"));
        }
        files.add(new File(dir, "main." + mainVersion + "." + packageName + ".obb"));
        files.removeIf(file -> !file.isFile());
        // With no file found this returns an empty ZipResourceFile whose lookups give null, where
        // the library returns null itself.
        return new ZipResourceFile(files);
    }
}
