/*
 * Keeps a list of messages awaiting retransmission and lets callers cancel them by message, by MID
 * or by token bytes. Each cancel kills and removes every matching entry, then returns 1 if
 * anything matched and 0 otherwise. Every method locks the register instance, so adds, lookups and
 * cancels from different threads never interleave.
 */
package fr.torrebex.ubs.casa.boap.entities;

import fr.torrebex.ubs.casa.boap.objects.MID;
import fr.torrebex.ubs.casa.boap.objects.Message;

import java.util.ArrayList;
import java.util.Iterator;

public class MessageRestransmisterRegister  {
    private ArrayList<Message> messagesToRetransmit;

    public MessageRestransmisterRegister(){
        messagesToRetransmit =  new ArrayList<Message>();
    }

    public synchronized int cancel(Message m){
        boolean found = false;
        Iterator<Message> iterator = messagesToRetransmit.iterator();
        Message msg;
        while (iterator.hasNext()) {
            msg = iterator.next();
            // A match is a compareTo result of zero, and the loop keeps going after a hit, so
            // duplicates are all removed.
            if ( m.compareTo(msg) == 0) {
                msg.kill();
                // Removing through the iterator avoids the ConcurrentModificationException that
                // removing from the list during the loop would cause.
                iterator.remove();
                found = true;
            }
        }
        return found?1:0;
    }

    public synchronized int cancel(MID mid){
        boolean found = false;
        Iterator<Message> iterator = messagesToRetransmit.iterator();
        Message msg;
        while (iterator.hasNext()) {
            msg = iterator.next();
            if ( mid.compareTo(msg.getMid()) == 0) {
                msg.kill();
                iterator.remove();
                found = true;
            }
        }
        return found?1:0;
    }

    public synchronized int cancel(byte[] token){
        boolean found = false;
        boolean equalEntries;
        Iterator<Message> iterator = messagesToRetransmit.iterator();
        Message msg;
        while (iterator.hasNext()) {
            msg = iterator.next();
            // Lengths are checked first so the byte loop never indexes past the shorter array; for
            // example, tokens {1,2} and {1,2,3} fail here.
            equalEntries = token.length == msg.getToken().length;
            if (equalEntries) {
                for (int i = 0; i < token.length; i++) {
                    equalEntries &= (token[i] == msg.getToken()[i]);
                }
            }
            if (equalEntries){
                msg.kill();
                iterator.remove();
                found = true;
            }
        }
        return found?1:0;
    }

    public synchronized boolean addMessageRetransmit(Message m) {
        return  messagesToRetransmit.add(m);
    }

    public synchronized boolean contains(Message message) {
        // ArrayList.contains matches with equals rather than the compareTo test used by cancel.
        return messagesToRetransmit.contains(message);
    }
}
