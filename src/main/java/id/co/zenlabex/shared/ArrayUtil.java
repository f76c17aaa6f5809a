/*
 * Small helpers that build resized copies of object arrays by reflection, write into a
 * bounds-checked slot, search by equals, and convert between arrays and lists. addToArray and
 * removeFromArray leave the input array untouched and return a new array of the same component
 * type, which the caller must cast, as main shows.
 */
package id.co.zenlabex.shared;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;

/**
 * untuk utiilty array
 * 
 *
 */
public class ArrayUtil {

	public static void main(String[] args) throws Exception {
		String [] s1 = new String [] {"1","2","3","4"};
		
		String [] s2  = (String [])addToArray(s1,"5");
		
		s2  = (String [])removeFromArray(s2,2);
		
		setToArray(s2,0,"0");
		
	}
	
	public static Object addToArray(Object[] arr, Object obj) throws Exception {
		Object newArr = null;
		if (arr==null) throw new RuntimeException("Array can not be null");
		
		int length = arr.length;
		String arrayClassName = arr.getClass().getComponentType().getName();
		// The new array gets the input's component type, so a String[] in gives a String[] out.
		Class cls = Class.forName(arrayClassName); 
		newArr = Array.newInstance(cls, length+1);
		
		if (obj!=null) { 
			// The added object must be exactly of the component class: a subclass instance is
			// rejected even though the array could hold it. A null object skips this check and is
			// stored as null.
			if (!arrayClassName.equals(obj.getClass().getName())) throw new RuntimeException("Invalid object class name");
		}
		
		System.arraycopy(arr,0,newArr,0,length);
		Array.set(newArr, length, obj);
				
		return newArr;
	}

	public static Object removeFromArray(Object[] arr, int index) throws Exception {
		Object newArr = null;
		if (arr==null) throw new RuntimeException("Array can not be null");
		if (index>=arr.length || index<0) throw new RuntimeException("Invalid index");
		
		int length = arr.length;
		String arrayClassName = arr.getClass().getComponentType().getName();
		Class cls = Class.forName(arrayClassName); 
		newArr = Array.newInstance(cls, length-1);
		
		System.arraycopy(arr,0,newArr,0,index);
		// For example, with length 5 and index 2, elements 0-1 are copied first, then elements 3-4
		// go into positions 2-3, giving a length-4 array.
		System.arraycopy(arr, index+1, newArr, index, length-(index+1));
				
		return newArr;
	}
	
	public static void setToArray(Object[] arr, int index, Object obj) throws Exception {
		if (arr==null) throw new RuntimeException("Array can not be null");
		if (index>=arr.length || index<0) throw new RuntimeException("Invalid index");
		arr[index] = obj;
	}
	
	public static boolean isContain(Object[] arr, Object obj) {
		if (arr==null) return false;
		for (int i=0;i<arr.length;i++) {
			// A null element matches only a null target; other elements are compared with equals,
			// called on the element.
			if (arr[i]==null ? obj==null : arr[i].equals(obj)) return true;
		}
		return false;
	}
	
	public static int indexOf(Object[] arr, Object obj) {
		if (arr==null) return -1;
		for (int i=0;i<arr.length;i++) {
			if (arr[i]==null ? obj==null : arr[i].equals(obj)) return i;
		}
		return -1;
	}
	
	public static List arrayToList (Object[] arrObject) throws Exception {
        System.out.println("array to list " + arrObject);
        // The returned list is backed by the array, so it has a fixed size and writes to it change
        // arrObj.
        return Arrays.asList(arrObject);
    }
    
    public static Object[] listToArray (List lst){
    	System.out.println("list to array " + lst);
        return lst.toArray();
    }
}
