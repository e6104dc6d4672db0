/*
 * Shows one entry from one of two bundled raw data sets, chosen by the intent's integer "type".
 * onCreate reads the name and type, then LoadCharacter searches the matching resource in the
 * background. setContent cleans the appearance text, fills the views and starts DownloadImage
 * tasks. Those tasks report to setImage by download code, not by the activity's type. Type 1
 * entries carry spoilers and a second image; type 2 entries only an image and text.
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

public class DynamicActivity extends Activity {

	String website="http://www.leafninja.com/";
	/**
	 * 1 reads R.raw.od and 2 reads R.raw.sd; it defaults to 1 when the intent carries no value.
	 */
	int type;
	String name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		name=getIntent().getStringExtra("name");
		type=getIntent().getIntExtra("type",1);
		setTitle(name);
		setContentView(R.layout.activity_dynamic);
		// img2 appears only after a stat image has downloaded.
		findViewById(R.id.img2).setVisibility(View.GONE);
		(new LoadCharacter()).execute(name);
	}
	private void setContent(NarutoCharacter ch)
	{
		System.out.println(ch.getAppear());
		// Trims the text, then strips trailing "<br>" tags one at a time: "Text<br><br>" becomes
		// "Text".
		ch.setAppear(ch.getAppear().trim());
		while(ch.getAppear().endsWith("<br>"))
			ch.setAppear(ch.getAppear().substring(0,ch.getAppear().lastIndexOf("<br>")));		
		((TextView)findViewById(R.id.txt1)).setText(Html.fromHtml(ch.getAppear()));
		// Spoilers exist only in type 1 records, so type 2 hides txt2.
		if(type==1)
		{
			System.out.println(ch.getSpoilers());
			((TextView)findViewById(R.id.txt2)).setText(Html.fromHtml(ch.getSpoilers()));
		}
		else
			findViewById(R.id.txt2).setVisibility(View.GONE);
		if(ch.getImg1().length()>0)
			(new DownloadImage(1)).execute(website+ch.getImg1());		
		// Type 2 records never set a stat image, so the type and null checks keep this download to
		// type 1.
		if(type==1 && ch.getStatImg() !=null && ch.getStatImg().length()>0)
			(new DownloadImage(3)).execute(website+ch.getStatImg());
	}
	/**
	 * Here type is the download code, shadowing the activity field: 1 fills img1, and 3 fills img2
	 * and reveals it.
	 */
	private void setImage(int type,Bitmap bitmap)
	{
		if(type==1)
		{
			if(bitmap!=null)
				((ImageView)findViewById(R.id.img1)).setImageBitmap(bitmap);
		}
		else if(type==3)
		{
			if(bitmap!=null)
			{
				ImageView img=(ImageView)findViewById(R.id.img2);
				img.setImageBitmap(bitmap);		
				img.setVisibility(View.VISIBLE);
			}
		}
	}
	public class LoadCharacter extends AsyncTask<String, Void, NarutoCharacter>
	{
		@Override
		protected void onPostExecute(NarutoCharacter ch) {
			if (ch != null)
				setContent(ch);
		}
		@Override
		protected NarutoCharacter doInBackground(String... params) {
			DataInputStream dis = null;
			try{
				// Any other type leaves dis null; the first read then throws into the catch, and
				// the task returns null.
				if(type==1)
					dis=new DataInputStream(getResources().openRawResource(R.raw.od));			
				else if(type==2)
					dis=new DataInputStream(getResources().openRawResource(R.raw.sd));
				if(type==1)
				{
					// Type 1 records are five UTF strings. The key matches when it ends with "|"
					// plus the name, and the full stored key becomes the name.
					while(true)
					{			
						String tmp=dis.readUTF();
						if(tmp==null) break;
						if(tmp.endsWith("|"+params[0]))
						{
							NarutoCharacter ch=new NarutoCharacter();
							ch.setName(tmp);
							ch.setImg1(dis.readUTF());
							ch.setStatImg(dis.readUTF());					
							ch.setAppear(dis.readUTF());
							ch.setSpoilers(dis.readUTF());
							return ch;												
						}
						else
						{
							// Skips the four remaining fields of a non-matching type 1 record.
							dis.readUTF();
							dis.readUTF();
							dis.readUTF();
							dis.readUTF();
						}
					}
				}
				else if(type==2) 
				{
					// Type 2 records are three UTF strings: the key, which must equal the name
					// exactly, then the image path and the appearance text.
					while(true)
					{							
						String tmp=dis.readUTF();
						if(tmp==null) break;
						if(tmp.equals(params[0]))
						{
							NarutoCharacter ch=new NarutoCharacter();
							ch.setName(tmp);
							ch.setImg1(dis.readUTF());					
							ch.setAppear(dis.readUTF());
							return ch;												
						}
						else
						{
							dis.readUTF();
							dis.readUTF();
						}
					}
				}
			}
			catch(Exception e){}
			finally{
				if(dis!=null) try{dis.close();}catch(Exception e){}
			}
			return null;		

		}				
	}
	private class DownloadImage extends AsyncTask<String, Void, Bitmap> 
	{
		/**
		 * Shadows the activity's type field; this one holds only the download code passed to
		 * setImage.
		 */
		int type;
		public DownloadImage(int type) {this.type=type;}
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			setImage(type,bitmap);
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap=null;
			HttpURLConnection http;
			// Up to three attempts, stopping at the first decoded bitmap, with the same memory
			// fallback as in CharacterActivity.
			for(int i=0;i<3;i++)
				try{
					http=(HttpURLConnection) (new URL(params[0])).openConnection();
					http.setConnectTimeout(30000);				
					http.setReadTimeout(30000);
					http.setInstanceFollowRedirects(true);
					http.addRequestProperty("Referer", "http://leafninja.com/biographies-"+name.substring(0,1)+".php");
					InputStream in=http.getInputStream();
					try{
						bitmap=BitmapFactory.decodeStream(in);
					}finally{
						in.close();
						http.disconnect();
					}
					if(bitmap!=null) break;
				}
			catch (OutOfMemoryError ex) 
				{
					ex.printStackTrace();
					System.gc();
					Constans.decreaseScale();
				}
				catch(Exception e){e.printStackTrace();}
			return bitmap;
		}
	} 
}
