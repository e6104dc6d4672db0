/*
 * Shows one character's profile. onCreate takes the name from the launching intent and starts
 * LoadCharacter, which scans a bundled raw resource for that name's record in the background. Its
 * result is handed back on the UI thread to setContent, which fills the text views and starts one
 * DownloadImage task per image path. Each download reports back through setImage with its numeric
 * type code. That code picks the view, so tasks may finish in any order.
 */
package cynorel.naruto.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import core.object.Constans;
import core.object.NarutoCharacter;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CharacterActivity extends Activity {

	/**
	 * Prefix joined to every image path read from the record to form the download URL.
	 */
	String website="http://www.leafninja.com/";
	/**
	 * Serves as the lookup key in the raw data, the screen title and the source of the Referer
	 * letter for downloads.
	 */
	String name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		name=getIntent().getStringExtra("name");
		setTitle(name);
		setContentView(R.layout.activity_character);
		// img2 and img4 start hidden and become visible only when setImage gets a decoded bitmap
		// for them.
		findViewById(R.id.img2).setVisibility(View.GONE);
		findViewById(R.id.img4).setVisibility(View.GONE);
		(new LoadCharacter()).execute(name);
	}
	/**
	 * Called only with a non-null record, from LoadCharacter.onPostExecute on the UI thread.
	 */
	private void setContent(NarutoCharacter ch)
	{
		((TextView)findViewById(R.id.txt1)).setText(Html.fromHtml(ch.getPersonalData()));
		((TextView)findViewById(R.id.txt2)).setText(Html.fromHtml(ch.getAppear()));
		// Appends "/5" only to a whole-number rating: "3" shows as "Latent Potential: 3/5", while
		// "Unknown" is shown unchanged.
		if(isNumeric(ch.getLatenPotential()))
			((TextView)findViewById(R.id.txt6)).setText(Html.fromHtml("<b>Latent Potential:</b> "+ch.getLatenPotential()+"/5"));
		else
			((TextView)findViewById(R.id.txt6)).setText(Html.fromHtml("<b>Latent Potential:</b> "+ch.getLatenPotential()));	
		if(isNumeric(ch.getLuck()))
			((TextView)findViewById(R.id.txt7)).setText(Html.fromHtml("<b>Luck:</b> "+ch.getLuck()+"/5"));
		else 
			((TextView)findViewById(R.id.txt7)).setText(Html.fromHtml("<b>Luck:</b> "+ch.getLuck()));
		((TextView)findViewById(R.id.txt8)).setText(Html.fromHtml(ch.getStatInfor()));
		((TextView)findViewById(R.id.txt9)).setText(Html.fromHtml(ch.getSpoilers()));		
		// An empty path starts no task, so that view keeps its layout content.
		if(ch.getImg1().length()>0)
			(new DownloadImage(1)).execute(website+ch.getImg1());
		if(ch.getImg2().length()>0)
			(new DownloadImage(2)).execute(website+ch.getImg2());
		if(ch.getStatImg().length()>0)
			(new DownloadImage(3)).execute(website+ch.getStatImg());
		// The total-stats field holds either the literal "Unknown", shown as text, or an image
		// path that is downloaded into img4.
		if(ch.getTotalStat().equals("Unknown"))
			((TextView)findViewById(R.id.txt5)).setText(Html.fromHtml("<b>Total Stats:</b> "+ch.getTotalStat()));
		else 		
			(new DownloadImage(4)).execute(website+ch.getTotalStat());
	}
	/**
	 * type is the DownloadImage code: 1 to img1, 2 to img2, 3 to img3, 4 to img4. A null bitmap
	 * leaves the views alone, except type 4, which writes "Unknown" into txt5.
	 */
	private void setImage(int type,Bitmap bitmap)
	{
		if(type==1)
		{
			if(bitmap!=null)
				((ImageView)findViewById(R.id.img1)).setImageBitmap(bitmap);
		}
		else if(type==2)
		{
			if(bitmap!=null)
			{
				ImageView img=(ImageView)findViewById(R.id.img2);
				img.setVisibility(View.VISIBLE);
				img.setImageBitmap(bitmap);
			}
		}
		else if(type==3)
		{
			if(bitmap!=null)
				((ImageView)findViewById(R.id.img3)).setImageBitmap(bitmap);
		}
		else if(type==4)
		{
			if(bitmap==null)
				((TextView)findViewById(R.id.txt5)).setText(Html.fromHtml("<b>Total Stats:</b> Unknown"));
			else {
				ImageView img = (ImageView) findViewById(R.id.img4);
				img.setImageBitmap(bitmap);
				img.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Returns true only when Integer.parseInt accepts the whole string. Any exception, including
	 * one from null, is swallowed and gives false: "3" gives true, while "3/5" and "" give false.
	 */
	private boolean isNumeric(String tmp)
	{
		boolean check=false;
		try {
			Integer.parseInt(tmp);
			check=true;
		}
		catch(Exception e){}		
		return check;
	}
	/**
	 * Picks the raw resource from the lowercased first letter of the name. For example, "Kakashi"
	 * reads resource "k".
	 */
	public class LoadCharacter extends AsyncTask<String, Void, NarutoCharacter>
	{
		@Override
		protected void onPostExecute(NarutoCharacter ch) {
			if (ch != null)
				setContent(ch);
		}
		@Override
		protected NarutoCharacter doInBackground(String... params) {
			DataInputStream dis=null;
			try{
				// If no resource has that letter's name, opening it throws. The catch below
				// swallows this and the task returns null, so the screen stays unfilled.
				dis=new DataInputStream(getResources().openRawResource(
						getResources().getIdentifier(params[0].substring(0,1).toLowerCase(),"raw",getApplicationInfo().packageName)));
				// Each record is 11 consecutive UTF strings: the name, then the ten fields in the
				// order read below. If the name is not found, reading past the end throws, which
				// ends the search with null.
				while(true)
				{
					String tmp=dis.readUTF();
					if(tmp==null) break;
					if(tmp.equals(params[0]))
					{
						NarutoCharacter ch=new NarutoCharacter();
						ch.setName(tmp);
						ch.setImg1(dis.readUTF());
						ch.setImg2(dis.readUTF());
						ch.setStatImg(dis.readUTF());
						ch.setPersonalData(dis.readUTF());
						ch.setAppear(dis.readUTF());
						ch.setStatInfor(dis.readUTF());
						ch.setSpoilers(dis.readUTF());
						ch.setTotalStat(dis.readUTF());
						ch.setLatenPotential(dis.readUTF());
						ch.setLuck(dis.readUTF());
						return ch;
					}
					else
					{
						// Skips the ten fields of a non-matching record so the next read lands on
						// the next record's name.
						dis.readUTF();
						dis.readUTF();
						dis.readUTF();
						dis.readUTF();
						dis.readUTF();
						dis.readUTF();
						dis.readUTF();
						dis.readUTF();
						dis.readUTF();
						dis.readUTF();
					}
				}
			}
			catch(Exception e){}
			finally{
				// Also runs when the loop returns a match, so the stream is closed on every path.
				if(dis!=null) try{dis.close();}catch(Exception e){}
			}
			return null;		
		}				
	}
	private class DownloadImage extends AsyncTask<String, Void, Bitmap> 
	{
		int type;
		/**
		 * type is fixed per task and tells setImage which view receives the bitmap.
		 */
		public DownloadImage(int type) {this.type=type;}
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			setImage(type,bitmap);
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap=null;
			HttpURLConnection http;
			// Makes up to three attempts and stops at the first decoded bitmap. A null decode or
			// any exception starts the next attempt.
			for(int i=0;i<3;i++)
				try{
					http=(HttpURLConnection) (new URL(params[0])).openConnection();
					http.setConnectTimeout(30000);				
					http.setReadTimeout(30000);
					http.setInstanceFollowRedirects(true);
					// The Referer uses the name's first letter as written: "Kakashi" gives
					// biographies-K.php.
					http.addRequestProperty("Referer", "http://leafninja.com/biographies-"+name.substring(0,1)+".php");
					InputStream in=http.getInputStream();
					try{
						bitmap=BitmapFactory.decodeStream(in);
					}finally{
						// Runs even when decoding throws, including OutOfMemoryError, so each
						// attempt releases its connection.
						in.close();
						http.disconnect();
					}
					if(bitmap!=null) break;
				}
				catch (OutOfMemoryError ex) 
				{
					// Before retrying after running out of memory, it requests garbage collection
					// and calls Constans.decreaseScale.
					ex.printStackTrace();
					System.gc();
					Constans.decreaseScale();
				}
				catch(Exception e){e.printStackTrace();}
			// Still null after three failed attempts. setImage then leaves the view empty, or
			// shows "Unknown" for type 4.
			return bitmap;
		}
	}
}
