/*
 * Resolves the URI in an image-picking Intent to a file path. Document URIs from the media and
 * downloads providers are mapped to media store or download rows, plain content URIs are queried
 * directly, and file URIs return their path. getImagePath reads the DATA column of the first
 * matching row.
 */
package com.peldatix.opera;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriUtil {
	 /**
     * 4.4以上的处理：通过Intent获取图片路径
     * @param data
     * @param context
     * @return
     */
	public static String handleImageOnKitKat(Intent data,Context context) {
        // Stays empty when no branch matches, such as a document from another provider, unlike
        // getImagePath, which returns null when no row is found.
        String imagePath = "";
        // 通过Intent获取图片路径
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的uri,则通过document id来进行处理
            String docId = DocumentsContract.getDocumentId(uri);
            // A media document id has a type prefix before ':'; for example "image:42" yields id
            // 42 and the selection "_id=42".
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                //解析出数字格式的id
                String id = docId.substring(docId.indexOf(':') + 1);
                //拼接路径
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection,context);

            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Newer systems prefix the id: "raw:" a file path, "msf:" a media store id.
                if (docId.startsWith("raw:")) {
                    // The rest of a "raw:" id is already a file path, so no query is needed.
                    imagePath = docId.substring(4);
                } else if (docId.startsWith("msf:")) {
                    // Long.valueOf throws NumberFormatException if the text after "msf:" is not
                    // numeric.
                    imagePath = getImagePath(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            Long.valueOf(docId.substring(4))), null, context);
                } else {
                    // An unprefixed downloads id must be entirely numeric; otherwise Long.valueOf
                    // throws.
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    imagePath = getImagePath(uri, null,context);
                }
            }

        } else if ("content".equalsIgnoreCase(uri.getScheme())) {

            // 如果是content类型的uri，则使用普通方式处理
            imagePath = getImagePath(uri,null,context);

        } else if ("file".equalsIgnoreCase(uri.getScheme())) {

            // 如果是file类型的uri，直接获取图片路径即可
            imagePath = uri.getPath();
        }
        return imagePath;
    }
    
    /**
     * 4.4以下的处理：通过Intent获取图片路径
     * @param data
     * @param context
     * @return
     */
    
    public static  String handleImageBeforeKitKat(Intent data,Context context) {
        Uri uri = data.getData();
        // Queries the URI as it stands with no selection, so it suits only content URIs.
        return getImagePath(uri, null,context);
    }
    
    /**
     * 通过Uri和selection来获取真实的图片路径
     *
     * @param uri
     * @param selection
     * @param context
     * @return
     */
    public static  String getImagePath(Uri uri, String selection,Context context) {
        String path = null;
        // A null projection returns all columns, so DATA is included when the provider has it.
        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            // Only the first matching row is read, and path stays null if there are no rows.
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
