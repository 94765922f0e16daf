package app.webserver;

public interface WebServerType {}
