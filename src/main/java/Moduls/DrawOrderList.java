/*
 * Doubly linked list of draw-order elements linked through the elements' own prev and next fields,
 * so an element can sit in only one list at a time. Sorted inserts scan from either end by
 * isGreater, mergeWith splices a second sorted list in one pass, and clear hands every element
 * back to its pool.
 */
package Moduls;

public class DrawOrderList {
	public DrawOrderElement first = null;
	public DrawOrderElement last = null;
	public int length = 0;
	
	public void clear(){
		if(first!=null){
			DrawOrderElement element = first;
			DrawOrderElement next;
			do{
				// next is saved before unlinking because returnInstance gives the element back to
				// its pool for reuse.
				next = element.next;
				element.prev = null;
				element.next = null;
				element.returnInstance();
				element = next;
			}while(element!=null);			
		}
		first = null;
		last = null;
		length = 0;
	}
	
	public void addLast(DrawOrderElement el){
		el.next = null;
		el.prev = null;
		if(last==null){
			first=el;
			last=el;
		}else{
			el.prev = last;
			last.next = el;
			last = el;
		}
		length++;
	}

	public void addFirst(DrawOrderElement el){
		el.next = null;
		el.prev = null;
		if(first==null){
			first=el;
			last=el;
		}else{
			el.next = first;
			first.prev = el;
			first = el;
		}
		length++;
	}

	public void addAndSortFromEnd(DrawOrderElement el){
		// Scans back from last until an element that el is greater than and inserts after it, e.g.
		// with 1, 3, 5 and el 4: not greater than 5, greater than 3, so it lands between 3 and 5.
		if(last==null || el.isGreater(last)){
			addLast(el);
		}else{
			el.next = null;
			el.prev = null;
			DrawOrderElement cur = last;
			do{
				cur = cur.prev;
				// Reaching the head means el is greater than no element, so it becomes first;
				// addFirst counts it, so length is not added again.
				if(cur==null){
					addFirst(el);
					break;
				}
			}while(!el.isGreater(cur));
			if(cur!=null){
				DrawOrderElement t = cur.next;
				cur.next = el;
				el.prev = cur;
				el.next = t;
				if(t==null)
					last = el;
				else 
					t.prev = el;
				length++;				
			}
		}
	}

	public void addAndSortFromBegining(DrawOrderElement el){
		// Mirror of the scan above: walks forward until an element greater than el and inserts
		// before it.
		if(first==null || first.isGreater(el)){
			addFirst(el);
		}else{
			el.next = null;
			el.prev = null;
			DrawOrderElement cur = first;
			do{
				cur = cur.next;
				if(cur==null){
					addLast(el);
					break;
				}
			}while(!cur.isGreater(el));
			if(cur!=null){
				DrawOrderElement t = cur.prev;
				cur.prev = el;
				el.next = cur;
				el.prev = t;
				if(t==null)
					first = el;
				else 
					t.next = el;
				length++;				
			}
		}
	}
	
	/**
	 * Both lists must already be sorted; each element of with goes before the first element here
	 * that is greater than it, leftovers go to the tail, and with is left empty.
	 */
	public void mergeWith(DrawOrderList with){
		if(with.first==null)return;
		if(first==null){
			first = with.first;
			last = with.last;
			length = with.length;
			with.first = null;
			with.last = null;
			with.length = 0;
		}else{
			DrawOrderElement compWith = with.first;
			DrawOrderElement cur = first;
			DrawOrderElement t;DrawOrderElement tNC;
			int addedLength = 0;
			do{
				if(cur.isGreater(compWith)){
					tNC = compWith.next;
					t = cur.prev;
					cur.prev = compWith;
					compWith.next = cur;
					compWith.prev = t;
					if(t==null)
						first = compWith;
					else 
						t.next = compWith;
					length++;
					addedLength++;
					cur = compWith;
					compWith = tNC;
					if(compWith==null)break;
				}
				cur = cur.next;
				if(cur==null)break;
			}while(true);
			if(compWith!=null){
				compWith.prev = this.last;
				last.next = compWith;
				last = with.last;
			}
			// Spliced elements were counted one by one, so only the appended tail's count is added
			// here.
			length +=with.length-addedLength;
			with.first = null;
			with.last = null;
			with.length = 0;			
		}
	}
	
}
