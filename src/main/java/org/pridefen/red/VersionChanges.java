/*
 * Shows release notes for the app's versions and records each opening of the screen in a
 * click-count XML file. On create, it makes sure that file exists, with a NewDataSet root holding
 * ProjectName, DeviceId and a Version_Information module. It then appends a timestamp for this
 * visit and writes the file back. Version details come from the shared document
 * ClsDeclaration.gbackdoc, where each version element is found by the id projectName_version. The
 * version spinner, the language spinner and the previous/next buttons all fill the change text and
 * upload date from that element. UpdateUI and getNextElement step between sibling version
 * elements.
 */
package org.pridefen.red;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

@SuppressWarnings("deprecation")
public class VersionChanges extends Activity {

	ImageButton btnprev, btnnext, btnexit;
	Spinner spnLanguage;
	TextView tvuploaddate, tvchanges, tvtitleuploaddate, tvdevid;
	Spinner spnversion;
	LinearLayout llLang;
	RelativeLayout rlmaincontaint;
	Animation anim1;
	ClsFunction clsFn;
	/**
	 * Direction codes passed to UpdateUI and getNextElement; any value other than inext is treated
	 * as previous in both.
	 */
	static final int iprv = 1;
	static final int inext = 2;
	String desctext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_changes);

		clsFn = new ClsFunction();

		File Clickcountfile = new File(ClsDeclaration.Clickcountpath);
		// First run only: the file is built in two passes. An empty NewDataSet root is serialized,
		// then reparsed with DOM to add children, because Updateclickcountfile later appends date
		// entries under the module created here.
		if (!Clickcountfile.exists()) {
			FileOutputStream outputStream;
			try {
				Clickcountfile.createNewFile();
				outputStream = new FileOutputStream(Clickcountfile);
				XmlSerializer serializer = Xml.newSerializer();

				serializer.setOutput(outputStream, "UTF-8");

				serializer.startDocument(null, true);

				serializer.setFeature(
						"http://xmlpull.org/v1/doc/features.html#indent-output",
						true);
				serializer.startTag(null, "NewDataSet");

				serializer.endTag(null, "NewDataSet");

				serializer.endDocument();
				serializer.flush();
				outputStream.close();

				DocumentBuilderFactory docfactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder docbuild;
				docbuild = docfactory.newDocumentBuilder();
				Document doc = docbuild.parse(Clickcountfile);

				Element root = doc.getDocumentElement();
				Element projectname = doc.createElement("ProjectName");
				projectname.setTextContent(ClsDeclaration.projectName);
				root.appendChild(projectname);
				Element deviceid = doc.createElement("DeviceId");
				deviceid.setTextContent(ClsDeclaration.gdeviceId);
				root.appendChild(deviceid);

				Element module = doc.createElement("Module");
				// This id is what Updateclickcountfile passes to getElementById to find the
				// module.
				module.setAttribute("id", "Version_Information");
				root.appendChild(module);

				DOMSource doms = new DOMSource(doc);
				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer transformer = null;
				try {
					transformer = tf.newTransformer();
					// Overwrites the same path with the enlarged document; a failure here is only
					// printed, and the file keeps the empty root written above.
					transformer.transform(doms, new StreamResult(new File(
							ClsDeclaration.Clickcountpath)));
				} catch (TransformerConfigurationException e) {
					e.printStackTrace();
				} catch (TransformerException e) {
					e.printStackTrace();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}

		}

		// Update the click count file
		DocumentBuilderFactory docfactory = DocumentBuilderFactory
				.newInstance();
		// Runs on every creation, whether or not the file was just made: parse, add this visit's
		// timestamp, then save through ClsFunction.writeDataToXML. Any parse or IO error is
		// printed and the visit is not recorded.
		try {
			DocumentBuilder docbuild = docfactory.newDocumentBuilder();
			Document doc = null;
			doc = docbuild.parse(Clickcountfile);
			doc = Updateclickcountfile(doc);
			// Spaces in the shared path become backslashes, and the result is stored back into
			// ClsDeclaration, so later code sees the changed path; the document URI is set to the
			// same string before writing.
			ClsDeclaration.Clickcountpath = ClsDeclaration.Clickcountpath
					.replace(" ", "\\");
			doc.setDocumentURI(ClsDeclaration.Clickcountpath);
			clsFn.writeDataToXML(doc, ClsDeclaration.Clickcountpath);

		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		rlmaincontaint = (RelativeLayout) findViewById(R.id.rlmaincontaint);
		anim1 = AnimationUtils.loadAnimation(VersionChanges.this,
				R.anim.lefttoright);
		spnLanguage = (Spinner) findViewById(R.id.spiLangName);
		tvdevid = (TextView) findViewById(R.id.tvdevid);
		spnversion = (Spinner) findViewById(R.id.spiversion);
		tvuploaddate = (TextView) findViewById(R.id.tvuploaddate);
		tvchanges = (TextView) findViewById(R.id.tvchanges);
		tvtitleuploaddate = (TextView) findViewById(R.id.tvtitleuploaddate);
		btnnext = (ImageButton) findViewById(R.id.btnverNext);
		btnprev = (ImageButton) findViewById(R.id.btnverPrevious);
		btnexit = (ImageButton) findViewById(R.id.btnverExitN);

		// A position in this array is used as an index into ClsDeclaration.langname by the
		// language listener, so the two arrays must line up entry for entry.
		final String[] Lang = this.getResources()
				.getStringArray(R.array.LangArr);

		ArrayAdapter<String> adp = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, Lang);
		adp.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		spnLanguage.setAdapter(adp);

		tvdevid.setText(ClsDeclaration.gdeviceId);

		spnLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Acts only when the shared version document is loaded and holds an element for
				// the selected version. The language position picks a tag name from
				// ClsDeclaration.langname, and the first such child's text becomes the change
				// text. Example: with project name P and version V selected, the element with id
				// P_V is used.
				if (ClsDeclaration.gbackdoc != null && ClsDeclaration.gbackdoc.getElementById(
						ClsDeclaration.projectName + "_" + spnversion.getSelectedItem()) != null) {
					String versionname = spnversion.getSelectedItem()
							.toString();
					NodeList list = ClsDeclaration.gbackdoc
							.getElementById(
									ClsDeclaration.projectName + "_"
											+ versionname).getElementsByTagName(
									ClsDeclaration.langname[position]);
					tvchanges.setText(list.item(0).getTextContent().toString());

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		File FileVersionDetails = new File(ClsDeclaration.VersionDetailsPath);

		// Without the version details file, navigation and the upload date title are hidden, and
		// the version spinner holds only the running version, ClsDeclaration.swVersion.
		if (!FileVersionDetails.exists()) {
			btnnext.setVisibility(View.INVISIBLE);
			btnprev.setVisibility(View.INVISIBLE);
			tvtitleuploaddate.setVisibility(View.INVISIBLE);
			tvchanges.setText("Information not available");
			final String[] swversion = { ClsDeclaration.swVersion };
			ArrayAdapter<String> adp1 = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, swversion);
			adp1.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			spnversion.setAdapter(adp1);
		} else {

			ArrayAdapter<String> adsp = new ArrayAdapter<String>(this,
					R.layout.spinner_item, ClsDeclaration.versionarr);
			adsp.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			spnversion.setAdapter(adsp);
			// An empty version makes UpdateUI display the element for the spinner's current item
			// instead of stepping.
			UpdateUI("", 0);
		}

		btnexit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createAlertDialog("Are you sure want to exit?",
						ClsDeclaration.projectName);

			}
		});
		btnprev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moving to a previous sibling leaves an entry after it, so next is shown again;
				// UpdateUI then decides whether previous stays visible.
				btnnext.setVisibility(View.VISIBLE);
				UpdateUI(spnversion.getSelectedItem().toString(), iprv);

			}
		});
		btnnext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror of the previous button: after stepping forward there is an earlier entry,
				// so previous is shown before UpdateUI sets next.
				btnprev.setVisibility(View.VISIBLE);
				UpdateUI(spnversion.getSelectedItem().toString(), inext);

			}
		});

		spnversion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				String version = "";
				Element Xmlnode = null;
				// Fills the details for the chosen version and sets the buttons. Next hides on the
				// last entry of ClsDeclaration.versionarr, previous hides on
				// ClsDeclaration.swVersion, and both hide when no element matches.
				if (ClsDeclaration.gbackdoc != null) {
					Xmlnode = ClsDeclaration.gbackdoc.getElementById(ClsDeclaration.projectName
							+ "_" + spnversion.getSelectedItem().toString());

				}
				if (Xmlnode != null) {
					rlmaincontaint.startAnimation(anim1);
					NodeList list = Xmlnode
							.getElementsByTagName(ClsDeclaration.versionDetailstag[1]);
					version = list.item(0).getTextContent().toString();

					// The spinner is reselected by the version text read from the element, so the
					// shown item follows the XML entry.
					spnversion.setSelection(ClsDeclaration.versionarr
							.indexOf(version));

					list = Xmlnode.getElementsByTagName(spnLanguage
							.getSelectedItem().toString());
					tvchanges.setText(list.item(0).getTextContent().toString());

					list = Xmlnode
							.getElementsByTagName(ClsDeclaration.versionDetailstag[3]);
					tvuploaddate.setText(list.item(0).getTextContent()
							.toString());

				}
				if (!version.equals("")) {

					if (version.equals(ClsDeclaration.versionarr
							.get((ClsDeclaration.versionarr.size() - 1)))) {
						btnnext.setVisibility(View.INVISIBLE);
					} else {
						btnnext.setVisibility(View.VISIBLE);
					}

					if (!version.equals(ClsDeclaration.swVersion)) {
						btnprev.setVisibility(View.VISIBLE);
					} else {
						btnprev.setVisibility(View.INVISIBLE);
					}

				} else {
					btnnext.setVisibility(View.INVISIBLE);
					btnprev.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * Records one visit in place and returns the same document. The full time string goes into a
	 * new Date_Time element under a per-day Date element whose id is "Date" plus the dd-MMM-yyyy
	 * text. Two visits on one day share one Date element; the first visit on a new day creates
	 * that Date element under the Version_Information module.
	 */
	private Document Updateclickcountfile(Document doc) {

		String Date = clsFn.mFormatDate(new java.util.Date(), "dd-MMM-yyyy");
		String dateTime = clsFn.mFormatDate(new java.util.Date(),
				"dd-MMM-yyyy hh:mm:ss a");

		Element Moduleid = doc.getElementById("Version_Information");
		Element dateid = doc.getElementById("Date" + Date);

		Element datetime = doc.createElement("Date_Time");
		datetime.setTextContent(dateTime);
		if (dateid == null) {
			Element date = doc.createElement("Date");
			date.setAttribute("id", "Date" + Date);
			date.appendChild(datetime);

			Moduleid.appendChild(date);

		} else {
			dateid.appendChild(datetime);
		}

		return doc;
	}

	/**
	 * Yes closes the dialog and finishes the activity; No only closes the dialog.
	 */
	private void createAlertDialog(final String msg, String title) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(title);
		builder.setMessage(msg);

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.version_changes, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows details for the version element matching the spinner's current item. An empty version
	 * string only displays that element. Otherwise, Selectednext moves to the next or previous
	 * element sibling with a matching slide animation and toggles that side's button. It then
	 * displays the reached element and reselects the spinner by its version text. Any exception,
	 * such as a missing document or element, is caught and printed.
	 */
	private void UpdateUI(String version, int Selectednext) {

		Element Xmlnode = null;
		try {

			Xmlnode = ClsDeclaration.gbackdoc.getElementById(ClsDeclaration.projectName
					+ "_" + spnversion.getSelectedItem().toString());

			if (version.equals("")) {
				if (Xmlnode != null) {
					NodeList list = Xmlnode
							.getElementsByTagName(ClsDeclaration.versionDetailstag[1]);
					spnversion.setSelection(ClsDeclaration.versionarr
							.indexOf(list.item(0).getTextContent().toString()));

					list = Xmlnode.getElementsByTagName(spnLanguage
							.getSelectedItem().toString());
					tvchanges.setText(list.item(0).getTextContent().toString());

					list = Xmlnode
							.getElementsByTagName(ClsDeclaration.versionDetailstag[3]);
					tvuploaddate.setText(list.item(0).getTextContent()
							.toString());

				}

			} else {

				if (Selectednext == inext) { // for next Node
					Animation anim = AnimationUtils.loadAnimation(
							VersionChanges.this, R.anim.lefttoright);
					rlmaincontaint.startAnimation(anim);
					Xmlnode = getNextElement(Xmlnode, inext);
					// Next hides when the reached entry's version text equals the literal
					// 1.0.0.T1.
					if (Xmlnode
							.getElementsByTagName(ClsDeclaration.versionDetailstag[1])
							.item(0).getTextContent().toString()
							.equals("1.0.0.T1")) {
						btnnext.setVisibility(View.INVISIBLE);
					} else {
						btnnext.setVisibility(View.VISIBLE);
					}

				} else {
					Animation anim = AnimationUtils.loadAnimation(
							VersionChanges.this, R.anim.rightoleft);
					rlmaincontaint.startAnimation(anim);
					Xmlnode = getNextElement(Xmlnode, iprv);
					// Previous hides when the reached entry is the running version,
					// ClsDeclaration.swVersion.
					if (Xmlnode
							.getElementsByTagName(ClsDeclaration.versionDetailstag[1])
							.item(0).getTextContent().toString()
							.equals(ClsDeclaration.swVersion)) {
						btnprev.setVisibility(View.INVISIBLE);
					} else {
						btnprev.setVisibility(View.VISIBLE);
					}

				}

				if (Xmlnode != null) {
					NodeList list = Xmlnode
							.getElementsByTagName(ClsDeclaration.versionDetailstag[1]);
					version = list.item(0).getTextContent().toString();
					spnversion.setSelection(ClsDeclaration.versionarr
							.indexOf(version));

					list = Xmlnode.getElementsByTagName(spnLanguage
							.getSelectedItem().toString());
					tvchanges.setText(list.item(0).getTextContent().toString());

					list = Xmlnode
							.getElementsByTagName(ClsDeclaration.versionDetailstag[3]);
					tvuploaddate.setText(list.item(0).getTextContent()
							.toString());

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks siblings in one direction, skipping non-element nodes such as whitespace text between
	 * tags, and returns the first element found, or null at the end. Example: for siblings A, a
	 * text node, then B, starting from A with inext returns B.
	 */
	public static Element getNextElement(Element elem, int nextPrevious) {
		Node node = null;
		if (nextPrevious == inext) {
			node = elem.getNextSibling();
		} else {
			node = elem.getPreviousSibling();
		}
		while (node != null) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) node;
			}
			// keep walking in the requested direction
			node = (nextPrevious == inext) ? node.getNextSibling() : node
					.getPreviousSibling();
		}
		return null;
	}
}
