/*
 * Builds a Spring HTTP invoker proxy for the CustomerInfo remoting service once, in the
 * constructor, and returns that same proxy on every getCustomerInfo call. A malformed URL surfaces
 * as a RuntimeException wrapping the MalformedURLException.
 */
package com.telteno.fsa.comm;

import com.telteno.fspms.api.CustomerInfo;

import java.net.MalformedURLException;
import java.net.URL;

import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

public final class CustomerInfoProxyProvider {

    private final CustomerInfo customerInfoProxy;

    public CustomerInfoProxyProvider(String serverUrlStr) {
        try {

            URL serverUrl = new URL(serverUrlStr); // may throw MalformedUrlException
            // a URL without an explicit port reports -1
            int port = serverUrl.getPort() == -1 ? serverUrl.getDefaultPort() : serverUrl.getPort();
            // Only scheme, host and port are kept; for an https URL with no port, getPort gives
            // -1, so 443 is used and any path in the input is dropped.
            String customerInfoUrl = serverUrl.getProtocol() + "://" + serverUrl.getHost() + ":" + port + "/fspms/remoting/CustomerInfo";
            HttpInvokerProxyFactoryBean httpInvokerProxyFactoryBean = new HttpInvokerProxyFactoryBean();

            httpInvokerProxyFactoryBean.setServiceInterface(CustomerInfo.class);
            httpInvokerProxyFactoryBean.setServiceUrl(customerInfoUrl);
            // Creates the proxy from the settings above, so it must follow both setters.
            httpInvokerProxyFactoryBean.afterPropertiesSet();

            customerInfoProxy = CustomerInfo.class.cast(
                    httpInvokerProxyFactoryBean.getObject()
            );

        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    public CustomerInfo getCustomerInfo() {
        return customerInfoProxy;
    }
}
