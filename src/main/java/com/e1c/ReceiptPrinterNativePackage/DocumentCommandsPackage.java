/*
 * Keeps an ordered list of the lines a document prints, each line being either plain text or a
 * barcode. Callers append through the Positions instance. Its Add methods wrap the arguments in a
 * DocumentPosition tagged with a type code, so a reader of mDocumentPositions knows which of the
 * two payload fields carries the data.
 */
package com.e1c.ReceiptPrinterNativePackage;

import java.util.ArrayList;

public class DocumentCommandsPackage {

	Positions positions = new Positions();
	
	// Classes
	class Positions
	{
		// Строки документнта
		public final class DOCUMENT_POSITION_TYPE
		{
			public static final int NON_FISCAL_STRING = 0;
			public static final int BARCODE 		   = 1;
		};
		
		// Нефискальная строка	
		public class NonFiscalString {
			public String strText;
			
			public NonFiscalString(String srcStrTextString)
			{
				strText = srcStrTextString;
			}
		};
		
		// Штрихкод
		public class Barcode {
			public String strBarcodeType;
			public String strBarcode;
			
			public Barcode(String srcStrBarcodeType, String srcStrBarcode)
			{
				strBarcodeType 		= srcStrBarcodeType;
				strBarcode 			= srcStrBarcode;
			}
		};
		
		/**
		 * Both payloads start as empty objects, and an Add method replaces only the one that
		 * matches its type. The other keeps its empty default, so neither field is null for
		 * positions built by those methods.
		 */
		public class DocumentPosition {
			public int documentPositionType;
			public NonFiscalString nonFiscalString 	= new NonFiscalString("");
			public Barcode barcode 					= new Barcode("", "");
		};
		
		public ArrayList<DocumentPosition> mDocumentPositions = new ArrayList<DocumentPosition>();
		
		public void AddNonFiscalString(String strTextString)
		{
			NonFiscalString nonFiscalString = new NonFiscalString(strTextString);
			
			DocumentPosition documentPosition = new DocumentPosition();
			documentPosition.documentPositionType = DOCUMENT_POSITION_TYPE.NON_FISCAL_STRING;
			
			documentPosition.nonFiscalString = nonFiscalString;
			mDocumentPositions.add(documentPosition);
		}
		
		public void AddBarcode(String strBarcodeType, String strBarcode)
		{
			Barcode barcode = new Barcode(strBarcodeType, strBarcode);
			
			DocumentPosition documentPosition = new DocumentPosition();
			documentPosition.documentPositionType = DOCUMENT_POSITION_TYPE.BARCODE;
			
			documentPosition.barcode = barcode;
			mDocumentPositions.add(documentPosition);
		}
		
		/**
		 * The object is appended as given, and its type code is not checked against its payload.
		 */
		public void AddDocumentPosition(DocumentPosition newDocumentPosition)
		{
			mDocumentPositions.add(newDocumentPosition);
		}
	}
}
