/*
 * Supplies a PolicyFileGenerator; PolicyDistributor asks once per instance.
 */
package com.telteno.fsa.policy;

interface PolicyFileGeneratorFactory {

    PolicyFileGenerator createPolicyFileGenerator();
}
