/*
 * Bridges a native caller, identified by the handle m_CallObject, to an ESC/POS receipt printer
 * over Bluetooth through BTPrinterServerPerformer. Document calls build a queue of byte chunks in
 * mPrintStringsList: OpenDocument clears it and adds the init sequence, later calls append, and
 * CloseDocument adds the cut and drawer commands and flushes. Open, test and reconnect go to the
 * performer as request codes 1, 3 and 4. The calling thread then waits on a monitor until
 * BTPerformerResponce delivers the answer. Errors are not thrown to the caller; they are stored as
 * text for GetLastError.
 */
package com.e1c.ReceiptPrinterNativePackage;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ReceiptPrinterNative implements Runnable
{
	Activity m_Activity;
	/**
	 * Opaque native handle; it is passed unchanged to getEnconing, PrintStringNative and barcode
	 * drawing.
	 */
	long     m_CallObject;
	
	public static final char LF = '\n';

	public static final char CR = '\r';

	public ReceiptPrinterNative(Activity activity, long pObject)
	{
		m_Activity   = activity;
		m_CallObject = pObject;

		mCharsetEncoder = new MyCharsetEncoder ("CP866"); // Вначале кодировка CP866 по умолчанию
		mBTPerformer = new BTPrinterServerPerformer(this);
		mBTSearcher  = new BTPrinterServerSearcher();
		
		m_OpenDeviceEvent = new Object();
		m_TestDeviceEvent = new Object();
	}
	
	public void show()
	{
		Logger.out("Show_java");
		// The library load in run() therefore happens on the UI thread, not on the caller's
		// thread.
		m_Activity.runOnUiThread(this);
	}
	
	// Runnable

	@Override
    public void run ()
	{
		try
		{			
			System.loadLibrary("com_1c_ReceiptPrinterNative"); 
			NativeDebug.write("com_1c_ReceiptPrinterNative loaded");
		}
		catch(UnsatisfiedLinkError e)
		{
			// On failure only a log line is written, and later native calls such as getEnconing
			// will throw UnsatisfiedLinkError.
			NativeDebug.write("com_1c_ReceiptPrinterNative load failed:" + e.getMessage());
			return;
		}		
	}

	public void syncEncoding()
	{
		// The native side reports the code page as a number, and each switch branch maps it to an
		// encoder. Any unlisted id, including 866 itself, falls back to CP866; for example, 1252
		// yields CP866.
		int encId = getEnconing(m_CallObject);
		NativeDebug.write("syncEncoding" + encId);
		switch(encId)
		{
		case 775:
			NativeDebug.write("CP" + encId + " created");
			mCharsetEncoder = new MyCharsetEncoder ("CP775");
			break;
		case 1251:
			NativeDebug.write("CP" + encId + " created");		      
			mCharsetEncoder = new MyCharsetEncoder ("CP1251");
			break;
		case 1257:
			NativeDebug.write("CP" + encId + " created");		      
			mCharsetEncoder = new MyCharsetEncoder ("CP1257");
			break;
		case 1258:
			NativeDebug.write("CP" + encId + " created");		      
			mCharsetEncoder = new MyCharsetEncoder ("CP1258");
			break;
		default:
			NativeDebug.write("CP" + encId + " created");		      
			mCharsetEncoder = new MyCharsetEncoder ("CP866");
			break;
		}		
	}	

	// *** OpenDevice() ***

	String mErrorStr = "";
	// Сохраним адрес в переменном члене для переоткрытия устройства
	String mDeviceAddress = "";
	/**
	 * Written by the callback thread and read by the waiting thread once it wakes. It carries the
	 * outcome of request code 1 and of the reconnect in request code 4.
	 */
	boolean m_OpenDeviceResult;
	Object m_OpenDeviceEvent;
	// Реализация класса Performer
	BTPrinterServerPerformer mBTPerformer;

	BTPrinterServerSearcher mBTSearcher;
	
	public boolean OpenDevice(String aDeviceAddress)
	{
		NativeDebug.write("OpenDevice(String aDeviceAddress)");
		// Closing first drops any previous link, and it also clears mDeviceAddress, so the address
		// must be stored after this call.
		CloseDevice();
		mDeviceAddress = aDeviceAddress;
		NativeDebug.write(mDeviceAddress);
		boolean bOpenResult = DoOpenDevice(mDeviceAddress, 1);
		NativeDebug.write("DoOpenDevice result " + bOpenResult);
		return bOpenResult;
	}

	public boolean CloseDevice()
	{
		NativeDebug.write("CloseDevice_Java");
		mDeviceAddress = ""; // Ключ чтобы не было переоткрытия
		boolean bRes = mBTPerformer.BTClose();
		if(!bRes)
		{
			SetError("Ошибка при закрытии соединения");
		}

		return bRes;
	}
	
	// *** END OpenDevice() ***
	
	// *** TestDevice***
	public boolean TestDevice(String aDeviceAddress)
	{
		NativeDebug.write("TestDevice_Java");	
		boolean result = false;
		
		// An already connected performer counts as a pass, without checking the adapter or opening
		// a test connection.
		if(mBTPerformer.isReady())
		{
			NativeDebug.write("Ready_ok");
			result = true;
		}
		else
		{
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			
			if (btAdapter == null)
			{
				SetError("Bluetooth не поддерживается вашим Android-устройством.");
				Logger.out("Bluetooth не поддерживается вашим Android-устройством.");
			}
			else if (!btAdapter.isEnabled())
			{
				SetError("Bluetooth отключен.");
				NativeDebug.write("Bluetooth отключен.");				
			}
			else
			{
				result = DoTestDevice(aDeviceAddress, 3);
			}
		}

		return result;
	}

	// *** END TestDevice ***

	// *** GetDevicesList() ***

	// Список сопряжённых устройств в виде элементов <Item Value="адрес">описание</Item>

	// *** BT_to_1C_Strings ***
	public String GetDevicesChoiceList()
	{		
		NativeDebug.write("GetDevicesList_Java_start");

		try
		{		
			String devicesList = "";

			ArrayList<BTPrinterServerSearcher.BTDeviceInfo> pairedDevicesList = mBTSearcher.GetPairedDevices();
		
			for (final BTPrinterServerSearcher.BTDeviceInfo btDeviceInfo : pairedDevicesList)
			{
				// Only the description is HTML-encoded; for example, "A&B" becomes "A&amp;B". The
				// address is inserted as is. No paired devices gives an empty string, and so does
				// any exception.
				devicesList += "<Item Value=\"" + btDeviceInfo.mStrAddress + "\">" + TextUtils.htmlEncode(btDeviceInfo.mStrFullInfo) + "</Item>";
			}
			
			NativeDebug.write("GetDevicesList_Java " + devicesList);
			return devicesList;
		}
		catch(Exception esc)
		{
			NativeDebug.write("esc " + esc.getMessage());
			return "";
		}			
	}

	// *** END BT_to_1C_Strings ***

	// *** END GetDevicesList() ***

	// *** Interface ***

	public String GetLastError()
	{
		NativeDebug.write("GetLastError_Java");
		// Holds only the most recent message, since SetError overwrites it. Nothing here clears
		// it, so a later success can still return an old error.
		return mErrorStr;
	}

	/**
	 * Document buffer: OpenDocument clears it, the print calls append in order, and DoRequestFlush
	 * empties it by polling as chunks are written.
	 */
	LinkedList<byte[]> mPrintStringsList = new LinkedList<byte[]> ();
	// Формирование документа

	boolean OpenDocument(  boolean bESCPosServiceCommand
						 , int nEscPosCharset
						)
	{
		NativeDebug.write("OpenDocument_Java");
		NativeDebug.write("Charset - " + nEscPosCharset);
		
		mPrintStringsList.clear();
		
		// Init
		byte[] initSequence = EscPosCommands.InitString(bESCPosServiceCommand, nEscPosCharset);
		mPrintStringsList.add(initSequence);
		
		return true;
	}

	boolean PrintBarCode(    String barcodeType
							,String barcodeData
						)
	{		
		NativeDebug.write("PrintBarCode_Java" + " " +  barcodeType + " " + barcodeData);
		// Clearing the error first means a false result here leaves an empty error text unless the
		// native drawing set one.
		mErrorStr = "";
		
		boolean bRes = false;

		byte[][] abBarcodeImageStringsArray = EscPosCommands.BarcodeImagePrintStrings(m_CallObject, barcodeType, barcodeData);
		if((abBarcodeImageStringsArray != null)
		   && abBarcodeImageStringsArray.length>0 // На случай битых картинок
		  )	
		
		{
			NativeDebug.write("PrintBarCode_Java barcode drawn");
			for(int i=0; i <abBarcodeImageStringsArray.length; i++)
			{
				// Rows are queued in array order, so the image prints top to bottom as returned.
				mPrintStringsList.add(abBarcodeImageStringsArray[i]);
			}
			bRes = true;
		}
		
		if(!bRes)
		{
			NativeDebug.write("PrintBarCode_Java fail to draw barcode");
		}

		return bRes;
	}

	boolean PrintString(String strText, int nLineLength)
	{
		NativeDebug.write("PrintString_Java" + " " + strText);
		boolean result = false;
		
		try {
			// nLineLength is not used on this path; the native side handles the whole line, and
			// nothing is added to mPrintStringsList.
			result = PrintStringNative(m_CallObject,strText);
		} catch (Exception exc) {
			SetErrorByExc(exc);
		}

		return result;
	}

	boolean _PrintString(String strText, int nLineLength)
	{
		boolean result = false;

		NativeDebug.write("PrintString_Java_Old" + " " + strText);
		
		try 
		{			
			NativeDebug.write("WAT DoPrintString" + strText);
			
			// The encoder is re-read from the native side on every call, so a code page change
			// takes effect on the next line.
			syncEncoding();
			if(nLineLength < 0)
			{
				NativeDebug.write("WAAAT");
				SetError("Длина строки меньше нуля");
			}
			else
			{
				byte[] alignmentString = EscPosCommands.AlignmentString();
				mPrintStringsList.add(alignmentString);
				
				String strTextWithoutTabs = strText.replace("\t", "    "); // Табуляция заменяется четырьмя пробелами
				String strTextToPrint;
				// For example, with length 5, "abc\tdef" becomes "abc    def" of 10 characters and
				// is cut to "abc  ". A length of zero queues only the line break.
				if(nLineLength > strTextWithoutTabs.length())
					strTextToPrint = strTextWithoutTabs;
				else
					strTextToPrint = strTextWithoutTabs.substring(0,nLineLength);

				strTextToPrint += "\n\r";

				byte[] bytesToWrite = mCharsetEncoder.ConvertStringEx(strTextToPrint);
				mPrintStringsList.add(bytesToWrite);

				result = true;
			}
		}
		catch (Exception exc)
		{
			SetErrorByExc(exc);
		}
		
		return result;
	}
	
	boolean PrintData(byte[] data)
	{
		NativeDebug.write("PrintData_Java");
		boolean result;
		
		try {
			// The array is queued by reference, so changes the caller makes before the flush will
			// be printed.
			mPrintStringsList.add(data);
			result = true;
		} catch (Exception exc) {
			SetErrorByExc(exc);
			result = false;
		}
		return result;
	}

	boolean CloseDocument(boolean openCashDrawerAfterDocument)
	{
		NativeDebug.write("ReceiptPrinterNative::CloseDocument");
		NativeDebug.write("CloseDocument_Java");
		
		byte[] abCutString = EscPosCommands.CutString();
		// The char constants become single bytes, 0x0A and 0x0D, and they feed the paper before
		// the cut.
		mPrintStringsList.add(new byte[] {LF,CR});
		mPrintStringsList.add(abCutString);
		
		if(openCashDrawerAfterDocument)
		{
			byte[] abOpenCashDrawerString = EscPosCommands.OpenCashDrawerString();
			mPrintStringsList.add(abOpenCashDrawerString);
		}				
		
		// Retry is allowed, so one failed write triggers a single reconnect to mDeviceAddress
		// before CloseDocument reports failure.
		boolean bRes = DoRequestFlush(mPrintStringsList, true);
		return bRes;
	}
	
	// Формирование XML
	/*
	<DocumentCommandsPackage>
	    <Positions>
	        <TextString Text="ВЫПУСК ЗЕМЕЛЬНЫХ УЧ-ООВ ПО ГОСУДАРСТВЕННОЙ СОБСТВЕННОСТИ (АРЕНДА)" />
	        <Barcode BarcodeType="QRCode" Barcode="test_bar_code123" />
		</Positions>
	 </DocumentCommandsPackage>
	 */
	boolean PrintDocument(  String strDocumentCommandsPackage
						  , boolean bESCPosServiceCommand
		                  , int nEscPosCharset
	                      , int nLineLength
	                      , boolean openCashDrawerAfterDocument
						 )
	{
		boolean result = false;
		
		NativeDebug.write("PrintDocument_Java");
		NativeDebug.write("Charset - " + nEscPosCharset);
		
		// A parse error is recorded by SetErrorByExc and yields no package, so nothing is printed.
		DocumentCommandsPackage documentPackage = ParseDocumentXML(strDocumentCommandsPackage);
		if(documentPackage == null)
		{
			return result;
		}
		
		boolean bRes = true;

		bRes = OpenDocument(bESCPosServiceCommand, nEscPosCharset);
		if(!bRes)
		{
			return result;
		}

		int iPositionIndex = 0;
		// Any failing or unknown position returns at once without CloseDocument. Queued chunks are
		// then never flushed, and the next OpenDocument discards them.
		for (;iPositionIndex < documentPackage.positions.mDocumentPositions.size(); iPositionIndex++)
		{
			DocumentCommandsPackage.Positions.DocumentPosition documentPosition = documentPackage.positions.mDocumentPositions.get(iPositionIndex);
			NativeDebug.write("Type = " + documentPosition.documentPositionType);
			
			switch(documentPosition.documentPositionType)
			{
			case DocumentCommandsPackage.Positions.DOCUMENT_POSITION_TYPE.NON_FISCAL_STRING : // Текстовая строка
				bRes = PrintString(documentPosition.nonFiscalString.strText, nLineLength);
				break;
			case DocumentCommandsPackage.Positions.DOCUMENT_POSITION_TYPE.BARCODE : // Штрихкод
				bRes = PrintBarCode(  documentPosition.barcode.strBarcodeType
						            , documentPosition.barcode.strBarcode);
				break;
			default:
					bRes = false;
					break;
			}

			if(!bRes)
			{
				return result;
			}	
		}

		bRes = CloseDocument(openCashDrawerAfterDocument);
		if(bRes)
		{
			result = true;
		}

		return result;
	}

	public static native int getEnconing(long callObject);
	public static native boolean PrintStringNative(long callObject, String text);

	MyCharsetEncoder mCharsetEncoder;
	LinkedList<byte[]> mListStringsToFlush = new LinkedList<byte[]> ();

	boolean OpenCashDrawer()
	{
		NativeDebug.write("OpenCashDrawer_Java");
		
		byte[] abOpenCashDrawerString = EscPosCommands.OpenCashDrawerString();
		
		// The command is also left in mPrintStringsList, where OpenDocument's clear removes it.
		mPrintStringsList.add(abOpenCashDrawerString);
		
		boolean result;

		try {
			// Отправляется только команда открытия ящика, а не весь mPrintStringsList
			LinkedList<byte[]> listStringsToFlush = new LinkedList<byte[]> ();
			listStringsToFlush.add(abOpenCashDrawerString);
			// Retry goes through the same reconnect path as CloseDocument, using the last opened
			// address.
			result = DoRequestFlush(listStringsToFlush, true);
		}
		catch (Exception exc) {
			SetErrorByExc(exc);
			result = false;
		}
	
		return result;
	}
	
	// *** END Interface ***
	// *** Helpers *** 
	
	boolean DoOpenDevice(String address, int nRequest)
	{
		NativeDebug.write("DoOpenDevice");
		
		boolean result = false;
		
		// This is also where a reconnect ends after CloseDocument or CloseDevice has blanked the
		// address.
		if (address.equals(""))
		{
			SetError("Bluetooth устройство не задано.");
			NativeDebug.write("Bluetooth устройство не задано.");				
		}
		else
		{
			// The reset keeps a stale true from an earlier open from being read if the wake-up
			// carries no new result.
			m_OpenDeviceResult = false;
			synchronized (m_OpenDeviceEvent)
			{
				// The request is issued while holding the monitor, so the callback's notify cannot
				// run until wait() has released it.
				mBTPerformer.BTRequest_Open(address, nRequest);
				
				try {
					NativeDebug.write("m_OpenDeviceEvent_wait_start");
					m_OpenDeviceEvent.wait();
					NativeDebug.write("m_OpenDeviceEvent_wait_ok");
				}
				catch (InterruptedException e)
				{
					NativeDebug.write(e.getMessage());
					SetError("Исключение - " + e.getMessage());
					return result;
				}
			}
			
			if(!m_OpenDeviceResult)
			{
				SetError("Не удалось установить соединение. Возможно, настройки заданы неверно");
			}
			
			// For request code 4 this value is the result of the retried flush, set in
			// DoResponceRetryOpenAndFlush.
			result = m_OpenDeviceResult;
		}
		
		return result;
	}
	
	public void OpenDeviceResult(boolean bResult)
	{
		synchronized (m_OpenDeviceEvent)
		{
			NativeDebug.write("m_OpenDeviceEvent_wait_notify " + bResult);
			m_OpenDeviceResult = bResult;
			// A single notify is enough because only one thread waits per request on this monitor.
			m_OpenDeviceEvent.notify();
		}
	}

	void DoResponceRetryOpenAndFlush(boolean bRes)
	{
		NativeDebug.write("ReceiptPrinterNative::DoResponceRetryOpenAndFlush");
		// A failed reconnect reports false and flushes nothing, since the waiting caller goes on
		// at once.
		if(!bRes)
		{
			SetError("Ошибка при попытке переподключения. Проверьте доступность устройства.");
			OpenDeviceResult(false);
			return;
		}

		// This runs on the callback thread while the original flusher is blocked in DoOpenDevice.
		// It resends the leftover chunks with retry disabled, so a second write failure cannot
		// start another reconnect. Its result wakes the waiter through OpenDeviceResult.
		OpenDeviceResult(DoRequestFlush(mListStringsToFlush, false));
	}
	
	// ***  для TestDevice***
	boolean m_TestDeviceResult;
	Object m_TestDeviceEvent;
	
	// TestDevice - открыть соединение, дождаться результата и закрыть соединение
	boolean DoTestDevice(String address, int nRequest)
	{
		boolean result = false;
		NativeDebug.write("DoTestDevice");

		m_OpenDeviceResult = false;
		// The request is sent while holding the monitor, as in DoOpenDevice, so the reply for
		// code 3 cannot notify before wait() has started.
		synchronized (m_TestDeviceEvent)
		{
			mBTPerformer.BTRequest_Open(address, nRequest);

			try {
				NativeDebug.write("m_TestDeviceEvent_wait_start");
				m_TestDeviceEvent.wait();
				NativeDebug.write("m_TestDeviceEvent_wait_ok");

				// Both the open and the following BTClose must succeed; the connection is not kept
				// after a test.
				if(!m_TestDeviceResult)
				{
					SetError("Ошибка при проверка соединения. Возможно, настройки заданы неверно");
					return result;
				}

				m_TestDeviceResult = mBTPerformer.BTClose();
				if(!m_TestDeviceResult)
				{
					SetError("Ошибка при проверка соединения. Возможно, настройки заданы неверно");
					return result;					
				}
				
				result = true;
			}
			catch (InterruptedException e)
			{
				NativeDebug.write(e.getMessage());
				SetError("Исключение - " + e.getMessage());
				return result;
			}	
		}
			
		return result;
	}
	
	void TestDeviceResult(boolean bResult)
	{
		synchronized (m_TestDeviceEvent)
		{
			m_TestDeviceResult = bResult;
			NativeDebug.write("m_TestDeviceResult_notify" + bResult);
			m_TestDeviceEvent.notify();
		}
	}
	// *** END для TestDevice ***
	
	boolean DoRequestFlush(LinkedList<byte[]> listStringsToFlush, boolean bAllowRetry)
	{
		boolean result = false;
		NativeDebug.write("ReceiptPrinterNative::DoRequestFlush");
		
		// The field then refers to the caller's list object, so polling empties that list itself.
		// The reconnect callback finds the unsent chunks through this field.
		mListStringsToFlush = listStringsToFlush;

		try
		{
			byte[] bytesToWrite;
			boolean bRes = false;

			// An empty list skips the loop and returns false, because bRes starts false.
			while (!mListStringsToFlush.isEmpty())
			{
				bytesToWrite = mListStringsToFlush.poll();
				bRes = mBTPerformer.write(bytesToWrite);
				if(!bRes)
				{
					if(bAllowRetry)
					{
						mListStringsToFlush.addFirst(bytesToWrite); // Положим обратно на первое место.
						// The failed chunk stays at the head, and the method's result becomes the
						// outcome of reconnecting and resending the rest.
						return DoOpenDevice(mDeviceAddress, 4);
					}
					else
					{
						SetError("Ошибка при попытке переподключения. Проверьте доступность устройства.");
						return result;							
					}
				
				}
			}

			return bRes;
		}
		catch (Exception exc)
		{
			SetErrorByExc(exc);
		}

		return result;
	}

	void BTPerformerResponce(int nRequest, boolean bRes)
	{
		NativeDebug.write("BTPerformerResponce " + nRequest + " res " + bRes);
		// Each code routes to the monitor its waiter is blocked on; unknown codes are dropped, so
		// no waiter is woken for them.
		switch (nRequest)
		{
			case 1: // Открытие
			{
				OpenDeviceResult(bRes);
				break;
			}
			case 4: // Переоткрытие и повторная отправка
			{
				DoResponceRetryOpenAndFlush(bRes);
				break;
			}
			case 3: // Проверка
			{
				TestDeviceResult(bRes);
				break;
			}
			default:
				break;
		}
	}

	void SetError(String strError)
	{
		mErrorStr = strError;
		NativeDebug.write ("Set error:" + mErrorStr);
	}
	
	public void SetErrorByExc(Exception exc)
	{
		SetError("Exception " + exc.getMessage ());
	}

	public DocumentCommandsPackage ParseDocumentXML(String strDocumentXML)
	{
		NativeDebug.write("ParseDocumentXML");
		NativeDebug.write(strDocumentXML);
		DocumentCommandsPackage resultDocumentCommandsPackage = new DocumentCommandsPackage();

		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Запрет DOCTYPE и внешних сущностей
			docBuilderFactory.setExpandEntityReferences(false);
			try {
				// If the parser rejects the feature, a warning is logged and parsing continues
				// with only entity expansion turned off.
				docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException featureExc) {
				NativeDebug.write("disallow-doctype-decl not supported");
			}
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			
			InputSource inputSource = new InputSource(new StringReader(strDocumentXML));
			Document document = docBuilder.parse(inputSource);
			
			NodeList listPositions = document.getElementsByTagName("Positions");
			// Only the first Positions element is read. Without one, an empty package is returned
			// rather than null, and PrintDocument then prints just the init and cut commands.
			if(listPositions.getLength() > 0 )
			{
				Node nodePositions = listPositions.item(0);
				if (nodePositions.getNodeType() == Node.ELEMENT_NODE)
				{
					NodeList listItems = nodePositions.getChildNodes();
					
					int nNodeIndex = 0;
					for (;nNodeIndex < listItems.getLength(); nNodeIndex++)
					{
						Node nodeItem = listItems.item(nNodeIndex);
						// Whitespace text and comment nodes between positions are skipped; every
						// element child becomes one position, in document order.
						if(nodeItem.getNodeType() == Node.ELEMENT_NODE)
						{
							Element elementItem = (Element)nodeItem;
							DocumentCommandsPackage.Positions.DocumentPosition documentPosition = ParseDocumentPosition(resultDocumentCommandsPackage, elementItem);
							resultDocumentCommandsPackage.positions.AddDocumentPosition(documentPosition);
						}
					}			
				}
			}

		} catch (Exception exc) {
			SetErrorByExc(exc);
			resultDocumentCommandsPackage = null;
		}
		
		return resultDocumentCommandsPackage;
	}	

	DocumentCommandsPackage.Positions.DocumentPosition ParseDocumentPosition(DocumentCommandsPackage destDocumentCommandsPackage,  Element elementItem)
	{
		NativeDebug.write("ParseDocumentPosition");
		// DocumentPosition is an inner class, so it must be created through the package's
		// positions instance.
		DocumentCommandsPackage.Positions.DocumentPosition documentPositionResult = destDocumentCommandsPackage.positions.new DocumentPosition();
		String strType = elementItem.getTagName();
		if(strType.equals("TextString"))
		{
			documentPositionResult.documentPositionType = DocumentCommandsPackage.Positions.DOCUMENT_POSITION_TYPE.NON_FISCAL_STRING;
			// A missing attribute yields an empty string under DOM rules, not null, so an empty
			// line is printed.
			String strTextString = elementItem.getAttribute("Text");
			documentPositionResult.nonFiscalString.strText = strTextString;
		}
		else if(strType.equals("Barcode"))
		{
			documentPositionResult.documentPositionType = DocumentCommandsPackage.Positions.DOCUMENT_POSITION_TYPE.BARCODE;
			String strBarcodeType = elementItem.getAttribute("BarcodeType");
			documentPositionResult.barcode.strBarcodeType = strBarcodeType;
			String strBarcode = elementItem.getAttribute("Barcode");
			documentPositionResult.barcode.strBarcode = strBarcode;
		}
		
		return documentPositionResult;
	}
}
