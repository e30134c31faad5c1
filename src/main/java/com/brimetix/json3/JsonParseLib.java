/*
 * Turns JSON text into nested HashMap and ArrayList trees with Jackson's streaming parser, and
 * writes maps back to JSON text with ObjectMapper. parse reads the first token and hands the
 * parser to getObject, which recurses through getObject and getArray. Every scalar ends up as its
 * text, so numbers, booleans and null become strings such as "12", "true" and "null". Errors are
 * printed and swallowed, which leaves partial maps or a null data field.
 */
package com.brimetix.json3;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;

public class JsonParseLib {
	public HashMap<String, Object> data;
	
	public JsonParseLib(String d){
		parse(d);
	}
	
	public void parse(String d){
		try{
			JsonFactory jsonFactory = new JsonFactory();
			JsonParser jp = jsonFactory.createParser(d);
			// Consumes the opening START_OBJECT so that getObject starts at the first field name;
			// the root is expected to be an object.
			jp.nextToken();
			data = getObject(jp);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Call right after START_OBJECT has been read. Reads name/value pairs until END_OBJECT or end
	 * of input, and leaves the parser on that END_OBJECT so the caller's loop moves on to the next
	 * token.
	 */
	public HashMap<String, Object> getObject(JsonParser jp){
		
		HashMap<String, Object> ret = new HashMap<String, Object>();
		
		try{
			
			do{
				
				JsonToken token = jp.nextToken();
				if(token == null){
					break;
				}
				if(token == JsonToken.END_OBJECT){
					break;
				}
				
				// The token here is FIELD_NAME, so getText gives the key.
				String name = jp.getText();
				
				token = jp.nextToken();
				
				// scalar values are stored as their text
				if(token == JsonToken.VALUE_STRING ||
					token == JsonToken.VALUE_NUMBER_INT ||
					token == JsonToken.VALUE_NUMBER_FLOAT ||
					token == JsonToken.VALUE_NULL ||
					token == JsonToken.VALUE_TRUE ||
					token == JsonToken.VALUE_FALSE){
					
					String data = jp.getText();
					// A duplicate key overwrites the earlier value, so the last one wins.
					ret.put(name, data);
					
				} else if(token == JsonToken.START_OBJECT){
					// The recursive call consumes everything through the nested END_OBJECT.
					HashMap<String, Object> data = getObject(jp);
					ret.put(name, data);
					
				} else if(token == JsonToken.START_ARRAY ){
					ArrayList<Object> data = getArray(jp);
					ret.put(name, data);
				}
				

			}while(true);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Call right after START_ARRAY has been read. Object and array elements recurse; every other
	 * token is stored as its text.
	 */
	public ArrayList<Object> getArray(JsonParser jp){
		
		ArrayList<Object> ret = new ArrayList<Object>();
		
		try{
			
			do{
				
				JsonToken token = jp.nextToken();
				if(token == null){
					break;
				}
				if(token == JsonToken.END_ARRAY){
					break;
				}
				
				if(token == JsonToken.START_OBJECT){
					HashMap<String, Object> data = getObject(jp);
					ret.add(data);
					
				} else if(token == JsonToken.START_ARRAY){
					ret.add(getArray(jp));
				} else{
					ret.add(jp.getText());
				}
				
			}while(true);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public String getString(String key){
		return (String) data.get(key);
	}
	
	/**
	 * Uses a fresh ObjectMapper each call and returns "" instead of throwing when serialization
	 * fails.
	 */
	public static String getJsonString(HashMap<String, Object> data){
		
		String json = "";
		try{
		ObjectMapper mapper = new ObjectMapper();
		   
		json = mapper.writeValueAsString(data);
		}catch(Exception e){
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * Returns the root map, which is null if the parser could not be created or its first token
	 * failed.
	 */
	public static HashMap<String, Object> getJsonMap(String data){
		JsonParseLib parser = new JsonParseLib(data);
		return parser.data;
	}
}
