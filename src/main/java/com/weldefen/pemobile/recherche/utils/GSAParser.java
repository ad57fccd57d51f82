package com.weldefen.pemobile.recherche.utils;

import com.weldefen.pemobile.recherche.models.Offre;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * SAX parser for a search response. Results are forwarded to listeners in the order they
 * registered.
 */
public class GSAParser
{
	private ArrayList<GSAParserListener> listeners;

	private XMLReader reader;

	public GSAParser()
	{
		reader = new SAXParser();
		reader.setContentHandler(new GSAContentHandler());

		//On désactive la lecture de la DTD externe et des entités externes
		try {
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
			reader.setFeature("http://xml.org/sax/features/external-general-entities",false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
		} catch (SAXNotRecognizedException e) {
			e.printStackTrace();
		} catch (SAXNotSupportedException e) {
			e.printStackTrace();
		}

		listeners = new ArrayList<GSAParserListener>();
	}

	public void addListener(GSAParserListener listener)
	{
		listeners.add(listener);
	}

	public void parse(InputSource inputSource) 
			throws SAXException, IOException
	{
		reader.parse(inputSource);
	}

	public void addOffre(Offre offre)
	{
		for(GSAParserListener listener : listeners)
			listener.addOffre(offre);
	}

	public void totalNumber(int number)
	{
		for(GSAParserListener listener : listeners)
			listener.totalNumber(number);
	}

	public void finishParsing()
	{
		for(GSAParserListener listener : listeners)
			listener.finishParsing();
	}

	private class GSAContentHandler
	implements ContentHandler
	{
		/**
		 * The only text content read is inside M. All other character data is ignored.
		 */
		private final static int NONE_ELEMENT = 0;
		private final static int M_ELEMENT = 1;
		
		private int current_element;
		private Offre offre;
		private int number;
		
		@Override
		public void setDocumentLocator(Locator locator) {}
		
		@Override
		public void startDocument()
		throws SAXException
		{
			// -1 means no total has been read yet.
			number = -1;
			current_element = NONE_ELEMENT;
		}

		@Override
		public void endDocument()
		throws SAXException
		{
			// Listeners get finishParsing only when the document ends normally. A parse exception
			// skips it.
			finishParsing();
		}
		
		@Override
		public void startPrefixMapping(String prefix, String uri)
		throws SAXException {}

		@Override
		public void endPrefixMapping(String prefix)
		throws SAXException {}
		
		@Override
		public void startElement(String uri, String localName, String qName,
		Attributes atts)
		throws SAXException
		{
			//Si il s'agit du début d'une offre d'emploi
			if(qName.equals("R"))
				offre  = new Offre(); 
			
			//Si il s'agit du nombre total d'offres d'emploi
			if(qName.equals("M"))
				current_element = M_ELEMENT;
			
			//Si il s'agit du nom ou de la valeur d'un attribut d'une offre d'emploi
			if(qName.equals("MT"))
				offre.put(atts.getValue("N"), atts.getValue("V"));
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
		throws SAXException
		{
			//Si il s'agit de la fin d'une offre d'emploi
			if(qName.equals("R"))
				addOffre(offre);
			
			//Si il s'agit de la fin de la description du nombre total d'offres d'emploi
			if(qName.equals("M"))
				current_element = NONE_ELEMENT;
		}
		
		
		@Override
		public void characters(char[] ch, int start, int length)
		throws SAXException
		{
			// Every characters call inside M reports a total. Text that is not an integer reports
			// -1.
			if(current_element == M_ELEMENT)
			{
				//On essaie de traduire la chaîne en entier
				try
				{
					number = Integer.parseInt(new String(ch, start, length));
				}
				catch(NumberFormatException nfe)
				{
					//Si ça ne fonctionne pas, on considère que ce n'est pas un nombre
					number = -1;
				}
				
				totalNumber(number);
			}
		}
		
		@Override
		public void ignorableWhitespace(char[] ch, int start, int length)
		throws SAXException {}
		
		@Override
		public void processingInstruction(String target, String data)
		throws SAXException {}

		@Override
		public void skippedEntity(String name)
		throws SAXException {}
	}
}
