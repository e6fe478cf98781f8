/*
 * Checks conversion between a protobuf message and JSON: fields are written under their proto
 * names, such as "partner_data", repeated messages become arrays of objects, and reading the JSON
 * back builds an equal message. JSON that does not fit the message type, such as a number where a
 * list of products is expected, throws the package's own exception.
 */
package com.ralretia.util.pbjson;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

import com.ralretia.application.api.DowConnectPB;

class PB2JSONTest {
	@Test
	void nestedMessageRoundTrip() throws Exception {
		DowConnectPB.PurchaseData data = DowConnectPB.PurchaseData.newBuilder().setLanguage("fr").setCurrency("EUR").setPartnerData("x")
				.addProducts(DowConnectPB.PurchasedProduct.newBuilder().setSku("a").setQuantity(1))
				.addProducts(DowConnectPB.PurchasedProduct.newBuilder().setSku("b").setQuantity(2)).build();
		StringWriter json = new StringWriter();
		PB2JSON.protobufToJson(data, json, false);
		assertEquals("{\"language\":\"fr\",\"currency\":\"EUR\",\"partner_data\":\"x\",\"products\":[{\"sku\":\"a\",\"quantity\":1},{\"sku\":\"b\",\"quantity\":2}]}", json.toString());
		DowConnectPB.PurchaseData.Builder back = DowConnectPB.PurchaseData.newBuilder();
		PB2JSON.jsonToProtobuf(new StringReader(json.toString()), back);
		assertEquals(data, back.build());
	}

	@Test
	void malformedJsonIsAPBJSONException() {
		// "products" is a repeated message field, so the number 7 cannot be read into it.
		assertThrows(PBJSONException.class, () -> PB2JSON.jsonToProtobuf(new StringReader("{\"products\":7}"), DowConnectPB.PurchaseData.newBuilder()));
	}
}
