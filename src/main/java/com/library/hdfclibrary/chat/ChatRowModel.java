package com.library.hdfclibrary.chat;

/**
 * One row of the chat list: who sent it ("me" or "someoneElse") and the message as
 * "date#name$text".
 */
public class ChatRowModel {

    private String sender;
    private String message;

    public ChatRowModel(String sender, String message) {
        this.sender = sender;
        this.message = message;
    }

    public String getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }
}
