/*
 * Lets the user browse folders starting at external storage, then copies the flight named by the
 * "flight.to.copy" extra into whichever folder is shown when Paste is pressed. listContent
 * rebuilds both listData, the sorted File objects, and the adapter's row array in the same order,
 * so a clicked row index maps straight back to its File. Level up, row clicks and Paste all act on
 * currentFolder. Cancel and Paste both close the screen.
 */
package com.brividex.recorder;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilePickerActivity extends ActionBarActivity {
	/**
	 * A raw list of File objects that matches the adapter's rows index for index. listContent
	 * clears and refills it.
	 */
	List listData;
	File currentFolder;

	ListView listView;
	Button btnLvlUp;
	Button btnPaste;
	Button btnCancel;

	/**
	 * Renders each row with a holder cached in the view's tag, so recycled rows skip findViewById.
	 */
	public class FilePickerAdapterForCustomList extends ArrayAdapter<FilePickerListData> {  
		Context context;   
		int layoutResourceId;      
		FilePickerListData data[] = null;

		public FilePickerAdapterForCustomList(Context context, int layoutResourceId, FilePickerListData[] data) {  
			super(context, layoutResourceId, data);  
			this.layoutResourceId = layoutResourceId;
			this.context = context;  
			this.data = data;  
		}  

		@Override  
		public View getView(int position, View convertView, ViewGroup parent) {   

			View view = convertView;
			FilePickerListDataHolder fplHolder = null;  

			// Inflates only when no recycled view is passed in; otherwise the cached holder is
			// reused.
			if (view == null) {  
				LayoutInflater inflater = LayoutInflater.from(context);  
				view = inflater.inflate(R.layout.filepicker_listview_item, null);  
				fplHolder = new FilePickerListDataHolder();
				fplHolder.tvName = (TextView)view.findViewById(R.id.textViewFilePickerName);  
				fplHolder.ivIcon = (ImageView)view.findViewById(R.id.imageViewFolderIcon);
				view.setTag(fplHolder);  
			} else {  
				fplHolder = (FilePickerListDataHolder)view.getTag();  
			}  

			FilePickerListData fplData = data[position];  
			fplHolder.tvName.setText(fplData.name);

			// listContent builds only directory entries, so the rows it supplies show the archive
			// icon.
			if(fplData.isDir)
			{
				fplHolder.ivIcon.setImageResource(R.drawable.ic_menu_archive);
			}
			else
			{
				fplHolder.ivIcon.setImageResource(android.R.drawable.ic_menu_add);
			}
			
	        return view;
		}
	}

	static class FilePickerListDataHolder {  
		TextView tvName;
		ImageView ivIcon;
	}

	public class FilePickerListData {  
		public String name;
		public boolean isDir;
		
		public FilePickerListData() {  
			super();  
		}
		
		public FilePickerListData(String name, boolean isdir) {  
			super();  
			this.name = name;
			this.isDir = isdir;
		}  
	}  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_picker);

		listView = (ListView) findViewById(R.id.listViewFileChooser);
		listView.setOnItemClickListener(onListItemListener);

		btnPaste = (Button) findViewById(R.id.buttonFilePickerPaste);
		btnCancel = (Button) findViewById(R.id.buttonFilePickerCancel);
		btnLvlUp = (Button) findViewById(R.id.buttonLevelUp);

		btnLvlUp.setOnClickListener(onLevelUpListener);
		btnPaste.setOnClickListener(onPasteListener);
		btnCancel.setOnClickListener(onCancelListener);

		// Browsing starts at the external storage root. If the root is unreadable, an error is
		// shown and the screen closes, so listData is created only when the root can be read.
		currentFolder = new File(Environment.getExternalStorageDirectory() + "/");

		if (currentFolder.canRead()) {
			listData = new ArrayList();
			listContent();
			Toast.makeText(this, getResources().getString(R.string.PleaseSelectCopyDestination), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, getResources().getString(R.string.ErrorReadingSD), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onStart() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onStart();
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);	
	}

	View.OnClickListener onLevelUpListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// getParent is null at the filesystem root, where the button does nothing.
			if (currentFolder.getParent() != null) {
				currentFolder = new File(currentFolder.getParent());
				listContent();
			}
		}
	};

	View.OnClickListener onPasteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle extras = getIntent().getExtras();
			String flight = extras.getString("flight.to.copy");

			File file = new File(flight);
			// The screen closes after the copy whether it succeeded or not. copyFlight reports the
			// outcome in a toast.
			copyFlight(file, currentFolder);
			finish();
		}
	};

	View.OnClickListener onCancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	AdapterView.OnItemClickListener onListItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			// The row index is valid for listData because listContent fills it in the same order
			// as the rows. Clicks on entries that are not folders are ignored.
			File selectedFile = (File) listData.get(index);

			if (selectedFile.isDirectory()) {
				currentFolder = new File(selectedFile.getPath());
				listContent();
			}
		}
	};

	/**
	 * Copies fileFrom into targetFolder under the same name, overwriting any file already there, 1
	 * KB at a time until read returns -1. A missing source or a target that cannot be created
	 * raises FileNotFoundException, and other I/O errors raise IOException. Both print a message
	 * and show the copy error toast, and the finally block closes whatever was opened.
	 */
	private void copyFlight(File fileFrom, File targetFolder) {
		InputStream in = null;
		OutputStream outstream = null;
		try {
			File target = new File(targetFolder, fileFrom.getName());
			// Opening the output would empty the flight itself before it is read.
			if (target.getCanonicalFile().equals(fileFrom.getCanonicalFile()))
				throw new IOException(target + " is the flight itself");

			in = new FileInputStream(fileFrom);
			outstream = new FileOutputStream(target);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				outstream.write(buf, 0, len);
			}
			in.close();
			outstream.close();
			Toast.makeText(this, getString(R.string.FlightCopied), Toast.LENGTH_SHORT).show();
		} catch (FileNotFoundException ex) {
			System.out.println(ex.getMessage() + " in the specified directory.");
			Toast.makeText(this, getString(R.string.ErrorCopyingFlight), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			System.out.println(e.getMessage());
			Toast.makeText(this, getString(R.string.ErrorCopyingFlight), Toast.LENGTH_SHORT).show();
		} finally {
			try {
				if (in != null) in.close();
				if (outstream != null) outstream.close();
			} catch (IOException e) {
			}
		}
	}

	private void listContent() {
		setTitle(currentFolder.getPath());
		List tmpList = new ArrayList();
		listView.setAdapter(null);
		listData.clear();

		final File[] files = currentFolder.listFiles();
		if (files != null) {
			for (File file : files) {
				// Only folders are listed, and names starting with a dot are hidden.
				if (file.isDirectory() && file.getName().charAt(0) != '.'){
					tmpList.add(file);
				}
			}

			// Sorting ignores case, so "alpha", "Beta" and "gamma" keep that order.
			Collections.sort(tmpList, new Comparator<File>() {

				@Override
				public int compare(File lhs, File rhs) {
					return lhs.getName().compareToIgnoreCase(rhs.getName());
				}
			});

			listData.addAll(tmpList);

			// The row data mirrors listData index for index, which the click listener relies on.
			FilePickerListData myData[] = new FilePickerListData[listData.size()];  

			for (int i=0; i<listData.size(); ++i) {
				File file = (File)listData.get(i);
				if (file.isDirectory()){  
					myData[i] = new FilePickerListData(file.getName(), true);  
				}  
			}

			FilePickerAdapterForCustomList fplAdapter = new FilePickerAdapterForCustomList(this, R.layout.filepicker_listview_item, myData);  

			listView.setAdapter(fplAdapter);
		} else {
			// listFiles returns null when the folder cannot be listed, which leaves the list
			// empty.
			listView.setAdapter(null);
		}
	}
}
