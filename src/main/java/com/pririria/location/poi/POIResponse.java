/*
 * Decodes an RPC reply body into POI records for the action the paired request carried. readBody
 * dispatches on the inherited _action to a reader that consumes the stream in a fixed order the
 * sender must match. The finished array is published through _poiRecords. Lists on the wire are an
 * int count followed by that many entries, and readCount rejects negative counts. Coordinates and
 * distance arrive as ints and are widened into POIRspRecord's double fields.
 */
package com.pririria.location.poi;

import com.pririria.rpc.RpcResponseMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * POI Response.
 * 
 */
public class POIResponse extends RpcResponseMessage 
{
	public void readBody(DataInputStream is) throws IOException 
	{
		// Other actions read nothing and leave _poiRecords as it was.
		switch (_action) 
		{
		case POIConstants.CREDIT_CARD_PROMOTION:
			readCreditCardPromotion(is);
			break;
		case POIConstants.SEARCH_NEARBY_SHOPPING:
			readSearchNearbyShopping(is);
			break;
		}
	}

	/**
	 * For each mall, reads the fixed fields, then counted lists of events, stores and reviews;
	 * each store carries its own counted list of style names. The record is added to the list
	 * before its nested arrays are filled, which works because the list holds the same reference.
	 */
	private void readSearchNearbyShopping(DataInputStream is)
			throws IOException 
	{
		int size = readCount(is);
		ShoppingMallRspRecord record;
		ShoppingStore shoppingStore;
		POIEvent poiEvent;
		FashionStyle fs;
		POIReview pr;
		List<ShoppingMallRspRecord> records = new ArrayList<ShoppingMallRspRecord>();
		for (int i = 0; i < size; i++) 
		{
			record = new ShoppingMallRspRecord();
			record.categoryID = is.readInt();
			record.name = is.readUTF();
			record.street = is.readUTF();
			record.city = is.readUTF();
			record.state = is.readUTF();
			record.zipcode = is.readUTF();
			record.phone = is.readUTF();
			record.latitude = is.readInt();
			record.longitude = is.readInt();
			record.distance = is.readInt();
			record.description = is.readUTF();

			records.add(record);

			int eventSize = readCount(is);
			List<POIEvent> events = new ArrayList<POIEvent>();
			// read POI events
			for (int k = 0; k < eventSize; k++) 
			{
				poiEvent = new POIEvent();
				poiEvent.eid = is.readInt();
				poiEvent.poiID = is.readInt();
				poiEvent.name = is.readUTF();
				poiEvent.title = is.readUTF();
				poiEvent.type = is.readUTF();
				poiEvent.description = is.readUTF();
				events.add(poiEvent);
			}
			record.poiEvents = events.toArray(new POIEvent[events.size()]);

			int storeSize = readCount(is);
			List<ShoppingStore> stores = new ArrayList<ShoppingStore>();
			// read stores
			for (int k = 0; k < storeSize; k++) 
			{
				shoppingStore = new ShoppingStore();
				shoppingStore.id = is.readInt();
				shoppingStore.name = is.readUTF();
				shoppingStore.brand = is.readUTF();
				shoppingStore.phone = is.readUTF();
				shoppingStore.locInMall = is.readUTF();
				int fSize = readCount(is);
				List<FashionStyle> styles = new ArrayList<FashionStyle>();

				for (int j = 0; j < fSize; j++) 
				{
					fs = new FashionStyle();
					fs.name = is.readUTF();
					styles.add(fs);
				}
				shoppingStore.brandStyles = styles.toArray(new FashionStyle[styles.size()]);
				stores.add(shoppingStore);
			}
			record.stores = stores.toArray(new ShoppingStore[stores.size()]);
			int reviewSize = readCount(is);
			List<POIReview> reviews = new ArrayList<POIReview>();
			// read POI reviews
			for (int n = 0; n < reviewSize; n++) 
			{
				// Review time is not on the wire and stays null.
				pr = new POIReview();
				pr.review = is.readUTF();
				pr.author = is.readUTF();
				pr.rating = is.readInt();
				reviews.add(pr);
			}
			record.poiReviews = reviews.toArray(new POIReview[reviews.size()]);
		}
		// Assigned only after every record has parsed, so an IOException mid-stream leaves the
		// previous _poiRecords in place.
		_poiRecords = records.toArray(new ShoppingMallRspRecord[records.size()]);
	}

	/**
	 * A negative count would otherwise make the loops skip silently; -3, for example, throws
	 * instead. Counts are not capped, so a huge count keeps reading until readInt or readUTF hits
	 * the end of the stream.
	 */
	private static int readCount(DataInputStream is) throws IOException 
	{
		int count = is.readInt();
		if (count < 0) 
		{
			throw new IOException("Invalid element count: " + count);
		}
		return count;
	}

	/**
	 * Field order differs from the shopping reader: subName follows name, and promotion, dates,
	 * bank name and bank ID follow distance.
	 */
	private void readCreditCardPromotion(DataInputStream is) throws IOException 
	{
		int size = readCount(is);
		List<CreditCardPOIRspRecord> records = new ArrayList<CreditCardPOIRspRecord>();
		for (int i = 0; i < size; i++) 
		{
			CreditCardPOIRspRecord record = new CreditCardPOIRspRecord();
			record.categoryID = is.readInt();
			record.name = is.readUTF();
			record.subName = is.readUTF();
			record.street = is.readUTF();
			record.city = is.readUTF();
			record.state = is.readUTF();
			record.zipcode = is.readUTF();
			record.phone = is.readUTF();
			record.latitude = is.readInt();
			record.longitude = is.readInt();
			record.distance = is.readInt();
			record.promoInfo = is.readUTF();
			record.fromDate = is.readUTF();
			record.toDate = is.readUTF();
			record.bankName = is.readUTF();
			record.bankId = is.readInt();
			records.add(record);
		}
		_poiRecords = records.toArray(new CreditCardPOIRspRecord[records.size()]);
	}

	/**
	 * Null until a handled action is read; then holds CreditCardPOIRspRecord or
	 * ShoppingMallRspRecord instances depending on the action.
	 */
	public POIRspRecord[] _poiRecords = null;
}
