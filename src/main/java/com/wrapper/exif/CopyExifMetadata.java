package com.wrapper.exif;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

public class CopyExifMetadata {

	/**
	 * Every create-date, original-date and orientation field is removed from all directories. The
	 * two dates are then re-added as timeLabel, with orientation 1, in the EXIF directory, and the
	 * file is rewritten with them. Any exception is printed and swallowed.
	 */
	public static void updateCreationDateExif(File orig, String timeLabel) {

        OutputStream os = null;
        File newfile = new File(orig.getAbsolutePath() + ".tmp");
        try {

            TiffOutputSet outSet     = getSanselanOutputSet(orig);
            List<TiffOutputDirectory> outSetList = outSet.getDirectories();
 
            for (int d = 0; d < outSetList.size(); d++) {
                TiffOutputDirectory dir = outSetList.get(d);
 
                List<TiffOutputField> fieldList = dir.getFields();
                for (int f = 0; f < fieldList.size(); f++) {
                    TiffOutputField field = fieldList.get(f);
 
                    if (field.tagInfo.name.equals(TiffConstants.EXIF_TAG_CREATE_DATE.name) || field.tagInfo.name.equals(TiffConstants.EXIF_TAG_DATE_TIME_ORIGINAL.name) || 
                    		field.tagInfo.name.equals(TiffConstants.EXIF_TAG_ORIENTATION.name)) {
                    	dir.removeField(field.tagInfo); 
                    }
                }
            }
            
            TiffOutputDirectory exifDirectory = outSet.getOrCreateExifDirectory();
			// The dates are ASCII fields; TiffOutputField.create takes text only for description tags.
			byte[] date = TiffConstants.FIELD_TYPE_ASCII.writeData(timeLabel, outSet.byteOrder);
			exifDirectory.add(new TiffOutputField(TiffConstants.EXIF_TAG_CREATE_DATE, TiffConstants.FIELD_TYPE_ASCII, date.length, date));
			exifDirectory.add(new TiffOutputField(TiffConstants.EXIF_TAG_DATE_TIME_ORIGINAL, TiffConstants.FIELD_TYPE_ASCII, date.length, date));
			// Fix the orientation tag to be standard
			exifDirectory.add(TiffOutputField.create(TiffConstants.EXIF_TAG_ORIENTATION, outSet.byteOrder, 1));

			os = new BufferedOutputStream(new FileOutputStream(newfile));
			new ExifRewriter().updateExifMetadataLossless(orig, os, outSet);
			os.close();
			// rename replaces orig in one step, so a failed rename leaves it as it was
			newfile.renameTo(orig);

        } catch (Exception e) {
            e.printStackTrace();        
        } finally {
			if (os != null)
				try { os.close(); } catch (IOException e) { }
			if (newfile.exists())
				newfile.delete();
        }
	}
	
	// This copies the EXIF metadata from 1 file to another.  
	// This includes GPS coordinates, camera type, etc. 
	public static void copyExifData(final File original, final File updated)  
	{
		// Tags listed here are removed from the updated image and not copied from the original.
		List<TagInfo> excludedTags = new ArrayList<TagInfo>();
		excludedTags.add(TiffConstants.EXIF_TAG_ORIENTATION);
		
		OutputStream os = null;
		File newfile = null;
		// Written beside the target, e.g. /x/a.jpg becomes /x/a.jpg.tmp, so the final rename stays
		// in one folder.
		String temporaryOutput = updated.getAbsolutePath() + ".tmp";
		try {
			newfile = new  File(temporaryOutput);

			// read metadata of original image
			TiffOutputSet originalSet = getSanselanOutputSet(original);
			// read metadata of updated image
			TiffOutputSet updatedSet = getSanselanOutputSet(updated);

			// make sure the updated image has an EXIF directory
			updatedSet.getOrCreateExifDirectory();
			
			// copy all fields from the original directories into the updated directories
			List<TiffOutputDirectory> dirs = originalSet.getDirectories();
			for(int i=0; i< dirs.size(); i++){
				TiffOutputDirectory o = dirs.get(i);
				// Directories are matched by type, and one missing in the updated set is created.
				// If adding it fails, that directory's fields are skipped.
				TiffOutputDirectory c = getOrCreateDirectory(updatedSet, o);
				if(c != null){
					List<TiffOutputField> fields = o.getFields();
					for(int f=0; f<fields.size(); f++){
						TiffOutputField field = fields.get(f);
						if (excludedTags.contains(field.tagInfo))
							c.removeField(field.tagInfo);		//remove the old value
						else {
							c.removeField(field.tagInfo);		//remove the old value
							c.add(field);		// add the value from the original
						}
					}
				}
			}

			os = new BufferedOutputStream(new FileOutputStream(newfile));
			// Only metadata is replaced; the image data of updated is copied unchanged into the
			// temporary file.
			new ExifRewriter().updateExifMetadataLossless(updated, os, updatedSet);
			// The stream must be closed before updated is replaced. If the rename fails, updated
			// stays as it was.
			os.close();
			// replace the updated file with the rewritten copy: rename replaces it in one step
			newfile.renameTo(updated);

		} catch (ImageReadException e) {
			e.printStackTrace();
		} catch (ImageWriteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null)
				try { os.close(); } catch (IOException e) { }
			// Removes the temporary file whenever the rename did not happen, including after any
			// exception.
			if (newfile != null && newfile.exists())
				newfile.delete();
		}
	}
	
	// tries to read EXIF info from the image.
	// if it can't, it will return a brand new TiffOutputSet
	private static TiffOutputSet getSanselanOutputSet(final File jpegImageFile) throws IOException, ImageReadException, ImageWriteException {
		// Expects a JPEG. A file with no metadata yields null and falls back to an empty set.
		JpegImageMetadata jpegMetadata = (JpegImageMetadata)Sanselan.getMetadata(jpegImageFile);

		TiffOutputSet outputSet = null;
		// if file does not contain any exif metadata, we create an empty
		// set of exif metadata. Otherwise, we keep all of the other
		// existing tags.
		if (null != jpegMetadata) {
			TiffImageMetadata exif = jpegMetadata.getExif();
			if (null != exif) {
				outputSet = exif.getOutputSet();
			}
		}

		if (null == outputSet) {
			outputSet = new TiffOutputSet();
		}

		return outputSet;
	}      

	
	/**
	 * Looks up a directory of the same type as o, which need not be EXIF, creating it when absent.
	 * Returns null if the set refuses the new directory.
	 */
	private static TiffOutputDirectory getOrCreateDirectory(final TiffOutputSet outputSet, final TiffOutputDirectory o){
		TiffOutputDirectory directory = outputSet.findDirectory(o.type);
		if (directory != null) {
			return directory;
		}else{
			directory = new TiffOutputDirectory(o.type);
			try {
				outputSet.addDirectory(directory);
			} catch (ImageWriteException e) {
				return null;
			}
			return directory;
		}
	}



}
