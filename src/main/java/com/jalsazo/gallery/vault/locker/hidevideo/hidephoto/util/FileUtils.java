/*
 * Copies, moves and names files on local storage. copy handles a single file through NIO channels,
 * and handles a directory by recursing into a new same-named subdirectory that createSubDirectory
 * makes. moveFile falls back to copy when a rename fails. Failures in copy and createSubDirectory
 * surface as checked exceptions, rethrown without a throws clause through sneakyThrow.
 * formatFileSize and getExtension work on a size or a name alone, with no file access.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util;

import android.content.Context;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class FileUtils
{
  static
  {
    Pattern.compile("[\\w%+,./=_-]+");
  }

  public static File copy(File source, File target)
  {
    try
    {
      try
      {
        if (!source.isDirectory())
        {
          // createNewFile leaves an existing target in place, and the output stream then truncates
          // it, so an old target is overwritten.
          target.createNewFile();
          try (FileChannel sourceChannel = new FileInputStream(source).getChannel();
               FileChannel targetChannel = new FileOutputStream(target).getChannel())
          {
            // One transferTo call moves at most about 2 GiB, so a larger file takes several.
            for (long done = 0L; done < sourceChannel.size(); )
              done += sourceChannel.transferTo(done, sourceChannel.size() - done, targetChannel);
          }
          return target;
        }
        // Copying a directory onto its own path is refused, and the exception thrown here is
        // replaced by the same "Error copying" one below.
        if (source.getPath().equals(target.getPath()))
          throw new Exception();
        // The copy lands in a new child of target named after source. createSubDirectory throws if
        // that child already exists, so copying one directory twice into the same target fails.
        File directory = createSubDirectory(target, source.getName());
        File[] files = source.listFiles();
        int count = files.length;
        // Each child is copied into the new directory, recursing for subdirectories. A child's
        // failure is rewrapped at every level on the way up, so the final message names the
        // top-level source.
        for (int j = 0; j < count; j++)
          copy(files[j], directory);
        return directory;
      }
      catch (Exception exception)
      {
        throw new Exception(String.format("Error copying %s", new Object[] { source.getName() }));
      }
    }
    catch (Throwable thrown)
    {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Moves source to target: a rename when both are on one file system, else a copy and a delete.
   */
  public static File moveFile(File source, File target)
  {
    if (!source.renameTo(target))
    {
      // A copy failure propagates unchecked before the delete runs, so the source is kept when
      // copying fails.
      copy(source, target);
      source.delete();
    }
    return target;
  }

  public static File createSubDirectory(File parent, String name)
  {
    try
    {
      File directory = new File(parent, name);
      // mkdirs also creates missing parents, and it returns false when the directory already
      // exists, which is reported as its own error.
      if (directory.mkdirs())
        return directory;
      if (directory.exists())
        throw new Exception(String.format("%s already exists", new Object[] { name }));
      throw new Exception(String.format("Error creating %s", new Object[] { name }));
    }
    catch (Throwable thrown)
    {
      throw sneakyThrow(thrown);
    }
  }

  public static String formatFileSize(Context context, long size)
  {
    // Zero yields an empty string rather than a zero-byte label.
    if (size == 0L)
      return "";
    if (size < 1024L)
      return context.getString(R.string.bytes, new Object[] { String.valueOf(size) });
    // Units below a gigabyte use integer division, so 1536 bytes shows as 1 kilobyte and 1048575
    // bytes as 1023.
    if (size < 1048576L)
      return context.getString(R.string.kilobytes, new Object[] { String.valueOf(size / 1024L) });
    if (size < 1073741824L)
      return context.getString(R.string.megabytes, new Object[] { String.valueOf(size / 1048576L) });
    // Gigabytes keep one optional decimal: 1610612736 bytes divided by 2^30 gives 1.5, while
    // exactly 2^30 prints as 1.
    return context.getString(R.string.gigabytes, new Object[] { new DecimalFormat("0.#").format(size / 1.0737418E+09F) });
  }

  public static String getExtension(File file)
  {
    return getExtension(file.getName());
  }

  public static String getExtension(String fileName)
  {
    // Only the last dot counts: "clip.backup.mp4" gives "mp4", while "notes" and "name." both give
    // "".
    if (fileName.lastIndexOf(".") == -1)
      return "";
    return fileName.substring(1 + fileName.lastIndexOf("."), fileName.length());
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast to T is unchecked and erased, so the original throwable is thrown unchanged. The
    // RuntimeException return type only lets callers write throw sneakyThrow(...); nothing is ever
    // returned.
    throw (T) thrown;
  }
}
